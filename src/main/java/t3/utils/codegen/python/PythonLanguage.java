/*
 * Writes Python that indexes the client by database and collection names and lists the results of
 * a find or an aggregate.
 */
package t3.utils.codegen.python;

import t3.utils.codegen.LanguageEntry;

/**
 * The query as a call of the Python driver (PyMongo), on a {@code MongoClient client}.
 */
public class PythonLanguage extends LanguageEntry {

    public PythonLanguage() {
        super("Python");
    }

    @Override
    protected String render(String database, String collection, boolean aggregate, String json) {
        // json_util.loads reads the extended JSON into a dict, or into a list for a pipeline.
        return "from bson.json_util import loads\n\n"
                + "collection = client[" + doubleQuoted(database) + "][" + doubleQuoted(collection) + "]\n"
                + "result = list(collection." + (aggregate ? "aggregate" : "find") + "(loads(" + doubleQuoted(json) + ")))\n";
    }
}
