/*
 * Maps the $set fields of an update to one index entry per pre-update document, pairing each
 * field's current value with the value being set. The fields come either from the update's $set
 * or, for an aggregation pipeline update, from the $set of the first pipeline stage.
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

public class SetUpdateMapper extends UpdateMapper{

    public SetUpdateMapper(TransactionContext context) {
        super(context);
    }

    @Override
    public List<IndexEntry> mapUpdates(List<Document> mongoUpdate) {

        Document update = context.getUpdateDocument().orElseThrow(()-> new RuntimeException("Missing Update document"));
        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();
        // The pipeline flag must be in the context, or mapping stops with a RuntimeException.
        Boolean aggregatePipeline = context.getPipelineFlag().orElseThrow(()-> new RuntimeException("Missing pipeline flag"));

        List<IndexEntry> toSave = new ArrayList<>();
        for (Document obj : mongoUpdate) {
            Document f;
            if(aggregatePipeline){
                // Only stage 0 of updatePipe is read, and it must be a Document with a $set key;
                // later stages are not mapped.
                f = (Document) ((ArrayList<?>) update.get("updatePipe")).get(0);
                f = (Document) f.get("$set");
            }else { f = (Document) update.get("$set"); }
            @SuppressWarnings("unchecked")
            Set<Map.Entry<String, Object>> entries = f.entrySet();
            List<ItemType> changes = new ArrayList<>();
            for (Map.Entry<String, Object> element : entries) {
                String name = element.getKey();
                Object value = element.getValue();
                Optional<Object> actualValue = CollationUtils.lookup(obj, name, false);
                Object documentId = obj.get("_id");
                // An existing field gives an item with old and new values: a.b currently 3 and set
                // to 5 gives (a.b: 3, a.b: 5). A missing field gives (none, a.b: 5). The new value
                // is stored as given, without sanitizeValue.
                if (actualValue.isPresent()) {
                    //fields(with dot notation for array)=value(array value at the moment of the update operation)
                    Document oldDoc = new Document();
                    oldDoc.put(name,sanitizeValue(actualValue.get()));
                    Document newDoc = new Document();
                    newDoc.put(name,value);
                    ItemType e = new ItemType(documentId, Optional.of(oldDoc), Optional.of(newDoc));
                    changes.add(e);
                } else {
                    //1 item = (0 OLD, N elems)
                    Document doc = new Document();
                    doc.put(name,value);
                    ItemType e = new ItemType(documentId, Optional.empty(), Optional.of(doc));
                    changes.add(e);
                }
            }
            // Every document gets an entry, since each set field yields an item whether or not the
            // field existed.
            ValueParser parseKey = ValueParser.parse(obj);
            toSave.add(new IndexEntry(parseKey, recordId, timestamp, changes));
        }

        return toSave;
    }
}
