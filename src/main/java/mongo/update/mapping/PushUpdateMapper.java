/*
 * Records each $push in the update as an addition at the end of the target array, with one index
 * entry per document. For every pushed field, the current array in the pre-update document gives
 * the position the new element takes. The pushed value is stored under that dotted path with no
 * old value.
 */
package mongo.update.mapping;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;

import t3.core.model.RecordId;
import t3.mongo.context.TransactionContext;
import t3.core.value.ValueParser;
import t3.mongo.storage.entry.update.IndexEntry;
import t3.mongo.storage.entry.update.ItemType;
import t3.utils.CollationUtils;

public class PushUpdateMapper extends UpdateMapper{

    public PushUpdateMapper(TransactionContext context) {
        super(context);
    }

    @Override
    public List<IndexEntry> mapUpdates(List<Document> mongoUpdate) {
        Document update = context.getUpdateDocument().orElseThrow(()-> new RuntimeException("Missing Update document"));

        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();

        List<IndexEntry> toSave = new ArrayList<>();
        for (Document obj : mongoUpdate) {
            @SuppressWarnings("unchecked")
            Set<Map.Entry<String, Object>> entries = ((Document) update.get("$push")).entrySet();
            List<ItemType> changes = new ArrayList<>();
            for (Map.Entry<String, Object> element : entries) {
                String name = element.getKey();
                Object value = element.getValue();
                Object documentId = obj.get("_id");

                Optional<Object> array = CollationUtils.lookup(obj, name, false);
                // The field must hold a list; another type fails this cast. A field not present
                // in the document is created by $push, with the value at index 0.
                List<?> l = array.isPresent() ? (List<?>)array.get() : List.of();
                // The current length is the index of the appended element: a tags array of two
                // elements gives the key tags.2, and a missing field gives tags.0.
                name+= "." + l.size();
                //1 item = (0 OLD, N elems)
                Document doc = new Document();
                // The pushed value is stored as given in $push, without passing through
                // sanitizeValue.
                doc.put(name,value);
                ItemType e = new ItemType(documentId, Optional.empty(), Optional.of(doc));
                changes.add(e);
            }

            // An entry is added for every document.
            ValueParser parseKey = ValueParser.parse(obj);
            toSave.add(new IndexEntry(parseKey, recordId, timestamp, changes));
        }

        return toSave;
    }
}
