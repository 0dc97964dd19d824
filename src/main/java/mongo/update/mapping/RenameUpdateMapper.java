/*
 * Maps each $rename in the update to the changes it makes in every pre-update document: the source
 * field is removed and the target field receives its value. Pairs whose source field is absent are
 * ignored, and a document with no resulting changes gets no index entry.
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

public class RenameUpdateMapper extends UpdateMapper{

    public RenameUpdateMapper(TransactionContext context) {
        super(context);
    }

    @SuppressWarnings("all")
    @Override
    public List<IndexEntry> mapUpdates(List<Document> mongoUpdate) {

        Document update = context.getUpdateDocument().orElseThrow(() -> new RuntimeException("Missing Update document"));
        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();

        List<IndexEntry> toSave = new ArrayList<>();
        for (Document document : mongoUpdate) {
            Set<Map.Entry<String, Object>> entries = ((Document) update.get("$rename")).entrySet();
            List<ItemType> changes = new ArrayList<>();
            for (Map.Entry<String, Object> entry : entries) {
                String fullKey = entry.getKey();
                // The target name must be a string; any other value throws ClassCastException.
                String targetKey = (String) entry.getValue();
                Object documentId = document.get("_id");

                Optional<Object> originalValue = CollationUtils.lookup(document, fullKey, false);
                // Renaming a field that does not exist changes nothing, so no item is produced for
                // this pair.
                if( originalValue.isPresent() ) {
                    //fields(with dot notation for array)=value(array value at the moment of the update operation)
                    Document oldDoc = new Document();
                    oldDoc.put(fullKey,sanitizeValue(originalValue.get()));
                    ItemType srcUnsetOperation = new ItemType(documentId, Optional.of(oldDoc), Optional.empty());
                    changes.add(srcUnsetOperation);

                    Optional<Object> existTargetValue = CollationUtils.lookup(document, targetKey, false);
                    // Renaming onto an existing field overwrites it, so the target item keeps the
                    // field's previous value as its old side. For the document {a: 1, b: 2} and
                    // {$rename: {a: b}}, the items are (a: 1, none) and (b: 2, b: 1).
                    if ( existTargetValue.isPresent() ) {
                        Document oldTargetDoc = new Document();
                        oldTargetDoc.put(targetKey,sanitizeValue(existTargetValue.get()));

                        Document newTargetDoc = new Document();
                        // The moved value is stored without sanitizeValue, while the old values
                        // pass through it.
                        newTargetDoc.put(targetKey,originalValue.get());
                        ItemType updatedTarget = new ItemType(documentId, Optional.of(oldTargetDoc), Optional.of(newTargetDoc));
                        changes.add(updatedTarget);
                    } else {
                        Document newTargetDoc = new Document();
                        newTargetDoc.put(targetKey,originalValue.get());
                        ItemType updatedTarget = new ItemType(documentId, Optional.empty(), Optional.of(newTargetDoc));
                        changes.add(updatedTarget);
                    }
                }
            }
            // Skipping empty lists keeps documents that the rename does not touch out of the
            // result.
            if (!changes.isEmpty()) {
                ValueParser parseKey = ValueParser.parse(document);
                toSave.add(new IndexEntry(parseKey, recordId, timestamp, changes));
            }
        }
        return toSave;
    }
}
