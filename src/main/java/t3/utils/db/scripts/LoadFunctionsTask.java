/*
 * Loads the code of several stored functions by name, for MongoFunctionStore.loadFunctions. It
 * queries the store's collection for all listed ids, turns each match into code with extractCode,
 * and hands the callback a map from id to code.
 */
package t3.utils.db.scripts;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.common.tasks.BackgroundTask;
import t3.utils.common.tasks.ResultCallback;
import t3.utils.connman.Connection;

class LoadFunctionsTask extends BackgroundTask {
    final MongoFunctionStore store;
    final Connection connection;
    final String databaseName;
    final List names;
    final ResultCallback callback;

    LoadFunctionsTask(MongoFunctionStore store, Connection connection,
                      String databaseName, List names,
                      ResultCallback callback) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.names = names;
        this.callback = callback;
    }

    @Override
    public void execute() {
        MongoCollection collection = store.collection(connection, databaseName);
        Document query = new Document("_id", new Document("$in",names));
        Map<String, String> out = new HashMap();
        FindIterable iter = collection.find(query);
        Iterator iterator = iter.iterator();
        while(iterator.hasNext()) {
            Document doc = (Document) iterator.next();
            String funcName = null;
            // A document whose code cannot be extracted, such as one with no value field, is
            // logged at debug level and skipped rather than failing the whole load.
            try {
                funcName = store.extractCode(doc);
                out.put(doc.get("_id").toString(), funcName);
            } catch(Exception ex) {
                Logger.debug(ex);
            }
        }

        // Names that are not found are simply absent from the map. The task throws instead of
        // setting a result only when nothing at all is found, which includes an empty name list.
        if (out.isEmpty())
            throw new IllegalStateException("No functions found");

        callback.setResult(out);
    }
}
