/*
 * Turns an array update ($pop, or $set when no $pop is present) into one index entry per
 * pre-update document whenever either operator is found. Each entry holds removed-value items
 * built from the index and value in the context's array params. mapUpdates reads the update
 * document, params, record id and time from the shared context, then toItems builds the items for
 * one document.
 */
package mongo.update.mapping;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.mongo.context.ArrayUpdateParams;
import t3.core.model.RecordId;
import t3.mongo.context.TransactionContext;
import t3.core.value.ValueParser;
import t3.mongo.storage.entry.update.IndexEntry;
import t3.mongo.storage.entry.update.ItemType;

public class ArrayUpdateMapper extends UpdateMapper{

    public ArrayUpdateMapper(TransactionContext context) {
        super(context);
    }

    /**
     * Maps a $pop or $set array operation to entries holding the value at the index
     * given in the array update params
     */
    @Override
    public List<IndexEntry> mapUpdates(List<Document> orderedMongo) {
        // Both the update document and the array params must be in the context; if either is
        // missing, a RuntimeException is thrown before any document is read.
        Document update = context.getUpdateDocument().orElseThrow(()-> new RuntimeException("Missing Update document"));
        ArrayUpdateParams params = context.getArrayParams().orElseThrow(()-> new RuntimeException("Missing ArrayUpdateParams document"));
        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();

        List<IndexEntry> allItems = new ArrayList<>();
        for (Document document : orderedMongo) {
            // $pop is checked first, so an update holding both operators is mapped from $pop only.
            if( update.get("$pop") != null ) {
                IndexEntry documentItems = toItems(recordId, timestamp, document, (Document) update.get("$pop"), params);
                allItems.add(documentItems);
            } else if ( update.get("$set") != null ) {
                IndexEntry documentItems = toItems(recordId, timestamp, document, (Document) update.get("$set"), params);
                allItems.add(documentItems);
            } else {
                // A document that reaches this branch gets no entry, so the result can be shorter
                // than the input list.
                Logger.error("Didn't' manage to retrieve and convert update operation");
            }
        }

        return allItems;
    }

    private IndexEntry toItems(RecordId recordId, LocalDateTime timestamp, Document preUpdate, Document instructions, ArrayUpdateParams params) {
        Set<Map.Entry<String, Object>> entries = instructions.entrySet();
        List<ItemType> changes = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            // Index and value come from the params, not from the entry, so every field in the
            // instructions gets the same pair; e.g. field scores with index 2 and value 7 gives
            // the old side {scores.2: 7} and no new side.
            Object value = params.getValue();
            Integer index = params.getIndex();
            Object documentId = preUpdate.get("_id");

            //1 item = (value at index, no new value)
            String key = entry.getKey() + "." + index;
            Document doc = new Document();
            doc.put(key,value);
            ItemType e = new ItemType(documentId, Optional.of(doc), Optional.empty());
            changes.add(e);
        }

        ValueParser parseKey = ValueParser.parse(preUpdate);
        IndexEntry indexEntry = new IndexEntry(parseKey, recordId, timestamp, changes);
        return indexEntry;
    }
}
