/*
 * Turns a query into driver code in three steps: generate converts the query to a command with
 * ScriptConverter, render(Document) takes the database, the collection and either the pipeline or
 * the filter from that command, and the subclass's four-argument render writes the call. A
 * subclass may instead override render(Document), as the shell does. The quoting helpers give
 * subclasses their string literals.
 */
package t3.utils.codegen;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.widgets.Shell;

import t3.utils.convert.script.ScriptConverter;
import t3.utils.query.command.CollectionAccess;

/**
 * A language the query code is shown in: writes a find or an aggregate as that language's driver
 * call on the query's collection, its filter or pipeline as relaxed extended JSON that the
 * language's BSON library reads.
 */
public abstract class LanguageEntry {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final String name;

    protected LanguageEntry(String name) {
        this.name = name;
    }

    /** The name the language is listed and remembered under. */
    public String getName() {
        return name;
    }

    /** The query as code of this language; empty while there is no query. */
    public String generate(CollectionAccess query) {
        // A fresh converter is made for each call, so nothing is kept from one query to the next.
        return query == null ? "" : render(new ScriptConverter().convert(query));
    }

    /**
     * The command (as {@link ScriptConverter} makes it) as code; by default the driver call of
     * {@link #render(String, String, boolean, String)}.
     */
    protected String render(Document command) {
        // A command with an aggregate key is written as an aggregate on that collection over its
        // pipeline; any other command is read as a find with its filter.
        boolean aggregate = command.containsKey("aggregate");
        return render(command.getString("$db"), command.getString(aggregate ? "aggregate" : "find"), aggregate,
                json(command.get(aggregate ? "pipeline" : "filter")));
    }

    /**
     * @param aggregate whether the call is an aggregate of the pipeline, else a find with the filter
     * @param json      the pipeline (an array) or the filter (a document) as JSON
     */
    protected abstract String render(String database, String collection, boolean aggregate, String json);

    /** Whether code can be written now (true: the generators need nothing more). */
    public boolean isReady(Shell shell) {
        return true;
    }

    /** Whether the language is offered. */
    public boolean isAvailable() {
        return true;
    }

    /** The value (a document or a pipeline) as relaxed extended JSON on one line. */
    private static String json(Object value) {
        // Wrapping the value in {"v": ...} lets toJson write an array as well as a document. The
        // value is the text between the first colon and the closing brace, e.g. {"v": {"a": 1}}
        // gives {"a": 1}.
        String wrapped = new Document("v", value).toJson(JSON);
        return wrapped.substring(wrapped.indexOf(':') + 1, wrapped.length() - 1).trim();
    }

    /** The text as a string literal in double quotes, with backslash escapes. */
    protected static String doubleQuoted(String text) {
        // Backslashes are doubled before quotes are escaped, because the other order would double
        // the backslash just added: a"b\ becomes "a\"b\\".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The text as a string literal in single quotes, with backslash escapes. */
    protected static String singleQuoted(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
