/*
 * Writes the whole converted command as a shell script through ScriptRenderer with the shared
 * preferences, so it keeps the parts that the other languages leave out.
 */
package t3.utils.codegen;

import org.bson.Document;

import t3.utils.prefs.Preferences;
import t3.utils.script.ScriptRenderer;

/**
 * The query as a MongoDB shell script, with its sort, skip, limit and options
 * ({@link ScriptRenderer}).
 */
public class ShellLanguage extends LanguageEntry {

    public ShellLanguage() {
        super("MongoDB Shell");
    }

    @Override
    protected String render(Document command) {
        return ScriptRenderer.render(command, Preferences.getInstance());
    }

    @Override
    protected String render(String database, String collection, boolean aggregate, String json) {
        // Never reached from generate, since render(Document) above is overridden.
        throw new UnsupportedOperationException("the shell script is written from the whole command");
    }
}
