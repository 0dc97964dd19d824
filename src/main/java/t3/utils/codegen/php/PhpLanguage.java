/*
 * Writes PHP that selects the collection and runs a find or an aggregate, giving a cursor.
 */
package t3.utils.codegen.php;

import t3.utils.codegen.LanguageEntry;

/**
 * The query as a call of the PHP library (mongodb/mongodb), on a {@code MongoDB\Client $client}.
 */
public class PhpLanguage extends LanguageEntry {

    public PhpLanguage() {
        super("PHP");
    }

    /**
     * toPHP turns the wrapped document into an object whose v property is the filter or pipeline
     * again; the whole JSON sits in a single-quoted PHP literal.
     */
    @Override
    protected String render(String database, String collection, boolean aggregate, String json) {
        // fromJSON reads a document, so the pipeline or filter is wrapped in one
        return "$collection = $client->selectCollection(" + singleQuoted(database) + ", " + singleQuoted(collection) + ");\n"
                + "$cursor = $collection->" + (aggregate ? "aggregate" : "find") + "(MongoDB\\BSON\\toPHP(MongoDB\\BSON\\fromJSON("
                + singleQuoted("{\"v\": " + json + "}") + "))->v);\n";
    }
}
