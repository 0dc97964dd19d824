/*
 * Removes stored functions whose _id is in a given list, as the work behind
 * MongoFunctionStore.deleteFunctions. The store supplies the collection, and the callback receives
 * the number of documents removed.
 */
package t3.utils.db.scripts;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import java.util.List;

import org.bson.Document;

import t3.utils.common.tasks.BackgroundTask;
import t3.utils.common.tasks.CompletionCallback;
import t3.utils.connman.Connection;

class DeleteFunctionsTask extends BackgroundTask {
    final MongoFunctionStore store;
    final Connection connection;
    final String databaseName;
    final List ids;
    final CompletionCallback callback;

    DeleteFunctionsTask(MongoFunctionStore store, Connection connection, String databaseName, List ids, CompletionCallback callback) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public void execute() {
        MongoCollection collection = store.collection(connection, databaseName);
        // $in matches any listed id. Ids that are not stored are ignored, and an empty list
        // matches nothing, giving a count of 0.
        Document search = new Document("_id", new Document("$in", ids));
        DeleteResult deleteResult = collection.deleteMany(search);
        callback.complete(deleteResult.getDeletedCount());
    }
}
