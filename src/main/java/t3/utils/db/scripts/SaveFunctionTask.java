/*
 * Runs a save for MongoFunctionStore.saveFunction by calling trySaveFunction with the stored
 * arguments and passing its saved flag to the callback.
 */
package t3.utils.db.scripts;

import java.util.function.BooleanSupplier;

import t3.utils.common.tasks.BackgroundTask;
import t3.utils.common.tasks.ResultCallback;
import t3.utils.connman.Connection;

class SaveFunctionTask extends BackgroundTask {
    final MongoFunctionStore store;
    final Connection connection;
    final String databaseName, functionName, code;
    final BooleanSupplier overwriteCheck;
    final ResultCallback callback;

    SaveFunctionTask(MongoFunctionStore store, Connection connection, String databaseName,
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
        // Exceptions from trySaveFunction, such as invalid code or a rethrown command error, leave
        // execute before setResult is reached.
        boolean success = store.trySaveFunction(connection, databaseName, functionName, code, overwriteCheck);
        callback.setResult(success);
    }
}
