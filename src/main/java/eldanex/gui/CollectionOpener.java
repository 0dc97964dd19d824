/*
 * Opens a statistics tab for a collection by handing StatisticsTab a tab key, a title and a
 * supplier that fetches the collStats result from the server.
 */
package eldanex.gui;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import t3.utils.connman.Connection;

/**
 * Shows the statistics of a collection.
 */
public class CollectionOpener {

    /**
     * Opens a tab with the server's collStats of the collection. A name that is not a collection
     * is taken as a GridFS bucket, and the statistics of its files and chunks collections are
     * shown, each under its name.
     */
    public void openStatistics(Connection connection, String database, String collection) {
        // The key joins connection key, database, collection and a collStats suffix, so each
        // collection of each connection gets a key of its own.
        StatisticsTab.open(AppWindow.getInstance(), connection.getKey() + "/" + database + "/" + collection + "/collStats",
                "Statistics of " + database + "." + collection, () -> {
                    MongoDatabase db = connection.getDatabase(database);
                    // The collection list is filtered to the exact name; no match means the name
                    // is treated as a bucket prefix.
                    if (db.listCollectionNames().filter(Filters.eq("name", collection)).first() != null) {
                        return db.runCommand(new Document("collStats", collection));
                    }
                    Document bucket = new Document();
                    // Each sub-collection's result is stored under its full name, files first,
                    // then chunks.
                    for (String name : List.of(collection + ".files", collection + ".chunks")) {
                        bucket.append(name, db.runCommand(new Document("collStats", name)));
                    }
                    return bucket;
                });
    }
}
