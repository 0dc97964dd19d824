/*
 * Concatenates the entries of the set, unset and rename mappers in that fixed order, running each
 * one only when its operator key is in the update document.
 */
package mongo.update.mapping;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.mongo.context.TransactionContext;
import t3.mongo.storage.entry.update.IndexEntry;

/**
 * Runs the $set, $unset and $rename mappers for the operators present in the update document
 */
public class UpdateMapperDispatcher extends UpdateMapper {

    public UpdateMapperDispatcher(TransactionContext context) {
        super(context);
    }

    @Override
    public List<IndexEntry> mapUpdates(List<Document> orderedMongo) {

        Document update = context.getUpdateDocument().orElseThrow(()-> new RuntimeException("Missing Update document"));
        List<IndexEntry> allItems = new ArrayList<>();
        if (update.containsKey("$set")) {
            // Every mapper gets the same pre-update documents and context, so each reads field
            // values as they were before any operator applied. A document touched by several
            // operators can get one entry per operator.
            allItems.addAll(new SetUpdateMapper(context).mapUpdates(orderedMongo));
        }
        if (update.containsKey("$unset")) {
            allItems.addAll(new UnsetUpdateMapper(context).mapUpdates(orderedMongo));
        }
        if (update.containsKey("$rename")) {
            allItems.addAll(new RenameUpdateMapper(context).mapUpdates(orderedMongo));
        }

        return allItems;
    }
}
