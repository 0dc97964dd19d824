/*
 * Records the fields an $unset removes from each pre-update document as items with only the old
 * value. Fields absent from a document are skipped, and documents with no removed fields produce
 * no index entry.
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

public class UnsetUpdateMapper extends UpdateMapper{

    public UnsetUpdateMapper(TransactionContext context) {
        super(context);
    }

    @Override
    public List<IndexEntry> mapUpdates(List<Document> mongoUpdate) {

        /// data to parse

        Document update = context.getUpdateDocument().orElseThrow(()-> new RuntimeException("Missing Update document"));
        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();

        /// Convert bson to list of updates

        List<IndexEntry> toSave = new ArrayList<>();
        for ( Document document : mongoUpdate) {

            @SuppressWarnings("unchecked")
            Set<Map.Entry<String, Object>> entries = ((Document) update.get("$unset")).entrySet();
            List<ItemType> changes = new ArrayList<>();
            for (Map.Entry<String, Object> entry : entries) {
                String fullKey = entry.getKey();
                Optional<Object> originalValue = CollationUtils.lookup(document, fullKey, false);
                // For {$unset: {a.b: 1}} on a document where a.b is 4, the item is (a.b: 4, none).
                // The old value passes through sanitizeValue, so a placeholder is stored as null.
                if( originalValue.isPresent() ) {
                    //fields(with dot notation for array)=value(array value at the moment of the update operation)
                    Document doc = new Document();
                    doc.put(fullKey,sanitizeValue(originalValue.get()));
                    ItemType e = new ItemType(document.get("_id"), Optional.of(doc), Optional.empty());
                    changes.add(e);
                }            }
            // Without this check, documents lacking every unset field would add entries with empty
            // item lists.
            if (!changes.isEmpty()) {
                ValueParser parseKey = ValueParser.parse(document);
                toSave.add(new IndexEntry(parseKey, recordId, timestamp, changes));
            }
        }

        return toSave;
    }
}
