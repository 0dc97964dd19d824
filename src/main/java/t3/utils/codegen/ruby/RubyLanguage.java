/*
 * Writes Ruby that picks the database with use, indexes the collection and turns the find or the
 * aggregate into an array.
 */
package t3.utils.codegen.ruby;

import t3.utils.codegen.LanguageEntry;

/**
 * The query as a call of the Ruby driver (mongo gem), on a {@code Mongo::Client client}.
 */
public class RubyLanguage extends LanguageEntry {

    public RubyLanguage() {
        super("Ruby");
    }

    @Override
    protected String render(String database, String collection, boolean aggregate, String json) {
        // The JSON goes in as a single-quoted Ruby literal, in which only \\ and \' are escapes.
        return "collection = client.use(" + singleQuoted(database) + ")[" + singleQuoted(collection) + "]\n"
                + "result = collection." + (aggregate ? "aggregate" : "find") + "(BSON::ExtJSON.parse(" + singleQuoted(json) + ")).to_a\n";
    }
}
