/*
 * Checks whether a function with a given name is stored, for MongoFunctionStore.functionExists. It
 * looks the name up as the _id in the store's collection and hands a boolean to the callback.
 */
package t3.utils.db.scripts;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.common.tasks.BackgroundTask;
import t3.utils.common.tasks.ResultCallback;
import t3.utils.connman.Connection;

class FunctionExistsTask extends BackgroundTask {
    final MongoFunctionStore store;
    final Connection connection;
    final String databaseName;
    final String functionName;
    final ResultCallback callback;

    FunctionExistsTask(MongoFunctionStore store, Connection connection, String databaseName,
                       String functionName, ResultCallback callback) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.functionName = functionName;
        this.callback = callback;
    }

    @Override
    public void execute() {
        MongoCollection collection = store.collection(connection, databaseName);
        Document query = new Document("_id", this.functionName);
        FindIterable iter = collection.find(query);
        // first() yields null when no document has this _id, so the result is false. Because _id
        // is unique, at most one document can match.
        Document out = (Document) iter.first();
        callback.setResult(out != null);
    }
}
