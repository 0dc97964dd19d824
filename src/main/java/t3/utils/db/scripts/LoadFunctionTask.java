/*
 * Runs as a background task that reads one stored function from the database's function
 * collection, which MongoFunctionStore locates, and hands the code the store extracts to the
 * callback. The callback gets a result only on success; a missing function ends execute with an
 * exception instead.
 */
package t3.utils.db.scripts;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.common.tasks.BackgroundTask;
import t3.utils.common.tasks.ResultCallback;
import t3.utils.connman.Connection;

/**
 * Loads the code of one function by its exact _id; a name with no stored function fails the task.
 */
class LoadFunctionTask extends BackgroundTask {
    final MongoFunctionStore store;
    final Connection connection;
    final String databaseName;
    final String functionName;
    final ResultCallback callback;

    LoadFunctionTask(MongoFunctionStore store, Connection connection, String databaseName,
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
        // The _id lookup matches the name exactly, and first() gives null when no document
        // matches.
        Document doc = (Document) collection.find(new Document("_id", functionName)).first();
        if (doc == null)
            throw new IllegalStateException("No function named " + functionName);
        callback.setResult(store.extractCode(doc));
    }
}
