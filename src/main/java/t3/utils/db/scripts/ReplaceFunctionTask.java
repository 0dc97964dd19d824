/*
 * Runs as a background task that saves a function's code under its name in the store's collection.
 * It checks in order that a name is present, that the code passes the store's syntax check, and,
 * when a document with that _id exists and an overwrite check was given, whether to overwrite.
 * Only then does it write. The callback gets true after a write and false when the check declines.
 */
package t3.utils.db.scripts;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.types.Code;

import t3.utils.common.tasks.BackgroundTask;
import t3.utils.common.tasks.ResultCallback;
import t3.utils.connman.Connection;

/**
 * Writes a function as a whole new document (name and code only), replacing any stored under the
 * same name once the overwrite check, if given, agrees. The saved flag goes to the callback.
 */
class ReplaceFunctionTask extends BackgroundTask {
    final MongoFunctionStore store;
    final Connection connection;
    final String databaseName, functionName, code;
    final BooleanSupplier overwriteCheck;
    final ResultCallback callback;

    ReplaceFunctionTask(MongoFunctionStore store, Connection connection, String databaseName,
                        String functionName, String code, BooleanSupplier overwriteCheck,
                        ResultCallback callback) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.functionName = functionName;
        this.code = code;
        this.overwriteCheck = overwriteCheck;
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (functionName == null)
            throw new IllegalArgumentException("Function name cannot be null");
        // As for a save, invalid code never reaches the collection.
        List<String> errors = store.checkSyntax(code);
        if (!errors.isEmpty())
            throw new IllegalArgumentException(String.join("\n\n", errors));

        MongoCollection collection = store.collection(connection, databaseName);
        Document query = new Document("_id", functionName);
        // The overwrite check is asked only when a function of that name already exists, so a new
        // name is saved without asking; with no check given, an existing function is always
        // replaced.
        if (overwriteCheck != null && collection.find(query).first() != null && !overwriteCheck.getAsBoolean()) {
            callback.setResult(false);
            return;
        }
        // Upsert inserts when no document has the _id; a replaced document keeps only _id and the
        // code, so any other fields it had are gone.
        collection.replaceOne(query, new Document("_id", functionName)
                .append(MongoFunctionStore.VALUE_KEY, new Code(code)), new ReplaceOptions().upsert(true));
        callback.setResult(true);
    }
}
