/*
 * Maps an update holding both $set and $unset into one index entry per pre-update document. Set
 * fields become items with only the new value, and unset fields that exist in the document become
 * items with only the old value. Both kinds go into the same entry.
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

/**
 * Maps an update document that holds both $set and $unset
 */
public class ReplaceUpdateMapper extends UpdateMapper{

    public ReplaceUpdateMapper(TransactionContext context) {
        super(context);
    }

    @SuppressWarnings("all")
    @Override
    public List<IndexEntry> mapUpdates(List<Document> mongoUpdate) {

        Document update = context.getUpdateDocument().orElseThrow(() -> new RuntimeException("Missing Update document"));
        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();

        List<IndexEntry> toSave = new ArrayList<>();
        for (Document mongo : mongoUpdate) {
            List<ItemType> changes = new ArrayList<>();
            // Both operators must be present: a missing $set or $unset makes entrySet throw
            // NullPointerException.
            Set<Map.Entry<String, Object>> setes = ((Document) update.get("$set")).entrySet();
            for (Map.Entry<String, Object> entry : setes) {
                String fullKey = entry.getKey();
                Object setValue = entry.getValue();
                Object documentId = mongo.get("_id");

                // A null set value yields no item. Unlike SetUpdateMapper, the current value is
                // not looked up, so the item has no old side even when the field already exists.
                if(setValue != null){
                    //1 item = (0 OLD, N elems)
                    Document newDoc = new Document();
                    newDoc.put(fullKey,setValue);
                    ItemType e = new ItemType(documentId, Optional.empty(), Optional.of(newDoc));
                    changes.add(e);
                }
            }

            Set<Map.Entry<String, Object>> unsets = ((Document) update.get("$unset")).entrySet();
            for (Map.Entry<String, Object> entry : unsets) {
                String fullKey = entry.getKey();
                Object documentId = mongo.get("_id");

                Optional<Object> originalValue = CollationUtils.lookup(mongo, fullKey, false);
                // Only fields present in the document are recorded; for a document without the
                // unset field, nothing is added.
                if ( originalValue.isPresent() ) {
                    //fields(with dot notation for array)=value(array value at the moment of the update operation)
                    Document oldDoc = new Document();
                    oldDoc.put(fullKey,sanitizeValue(originalValue.get()));
                    ItemType e = new ItemType(documentId, Optional.of(oldDoc), Optional.empty());
                    changes.add(e);
                }
            }
            // An entry is added even when changes is empty, unlike in the unset and rename
            // mappers.
            ValueParser parsedDoc = ValueParser.parse(mongo);
            toSave.add(new IndexEntry(parsedDoc, recordId, timestamp, changes));
        }

        return toSave;
    }
}
