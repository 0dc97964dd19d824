/*
 * An export item that runs its stored pipeline on each documents() call. It runs on the named
 * collection of the open connection found by id, so every read runs the aggregation again.
 */
package t3.utils.export.items;

import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.AggregationOptions;

/**
 * An aggregation on a collection or view whose result is exported; it runs again for the export.
 */
public class AggregationQueryItem extends ExportItem {

    private final List<? extends Bson> pipeline;
    private final AggregationOptions options;

    public AggregationQueryItem(UUID connectionId, String databaseName, String collectionName,
            List<? extends Bson> pipeline, AggregationOptions options) {
        super(connectionOf(connectionId), databaseName, collectionName);
        this.pipeline = pipeline;
        this.options = options;
    }

    @Override
    public Iterable<Document> documents() {
        // Of the stored options, allowDiskUse is the one passed on to the aggregation.
        return getConnection().getDatabase(getDatabaseName()).getCollection(getCollectionName()).aggregate(pipeline)
                .allowDiskUse(options.getAllowDiskUse());
    }
}
