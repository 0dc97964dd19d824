/*
 * Lists the ids of all stored functions for MongoFunctionStore.listFunctionIds, reading every
 * document of the store's collection in ascending _id order. The callback gets a timestamp and
 * then the ids as strings.
 */
package t3.utils.db.scripts;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.common.tasks.BackgroundTask;
import t3.utils.common.tasks.ListResultCallback;
import t3.utils.connman.Connection;

class ListFunctionIdsTask extends BackgroundTask {
    final MongoFunctionStore store;
    final Connection connection;
    final String databaseName;
    final ListResultCallback callback;

    ListFunctionIdsTask(MongoFunctionStore store, Connection connection,
                        String databaseName, ListResultCallback callback) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.callback = callback;
    }

    @Override
    public void execute() {
        MongoCollection collection = store.collection(connection, databaseName);
        Document sort = new Document("_id", 1);
        FindIterable iter = collection.find().sort(sort);
        // The timestamp is set before the cursor is iterated, so it marks when the listing started
        // rather than when it finished.
        callback.setTimestamp(new Date());
        List<String> names = new ArrayList<>();
        for (Object o : iter) {
            Document doc = (Document) o;
            Object id = doc.get("_id");
            // Documents without an _id are logged and left out, so the list can be shorter than
            // the collection.
            if (id != null)
                names.add(id.toString());
            else
                Logger.error("Document with null _id found: " + doc);
        }
        callback.setResult(names);
    }
}
