/*
 * Checks that QueryCodeWidget writes an aggregation as driver code for the language picked in its
 * combo, and that the pick outlives the widget. For the class, user.home is a temporary folder, so
 * CodeGenSettings stores the last language there. choose picks an entry by its visible name and
 * fires the Selection event itself, because Combo.select sends none. Each test gets its own shell,
 * disposed after it.
 */
package t3.eldanex.gui.querycode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.query.command.AggregateQuery;

/**
 * The query-code widget: the pipeline as each language's driver call, the language chosen
 * remembered in the preferences (kept under a temporary home).
 */
class QueryCodeWidgetTest {

    @TempDir
    static Path home;
    private static String savedHome;
    /**
     * A field initializer, so it runs for every test instance JUnit creates, and close disposes it
     * after each test.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void languageChosenShowsItsCodeAndIsRemembered() {
        AggregateQuery query = AggregateQuery.create("shop", "items");
        // The quote in "it's" tests escaping. The Python output keeps it as is inside a
        // double-quoted string, while the Ruby output escapes it as \' inside single quotes.
        query.getPipeline().addAll(List.of(new Document("$match", new Document("name", "it's")), new Document("$limit", 2)));
        QueryCodeWidget widget = new QueryCodeWidget(shell, SWT.NONE, TabType.SQL_TAB);
        widget.addAggregationItem();
        widget.setSource(query);
        assertTrue(widget.editor.getText().startsWith("db.getSiblingDB(\"shop\").getCollection(\"items\").aggregate(["),
                widget.editor.getText());
        assertTrue(widget.isMongoShell());

        choose(widget, "Python");
        // The pipeline is turned into one JSON string. loads parses it back in Python, so its
        // inner double quotes are escaped for a Python string literal.
        assertEquals("from bson.json_util import loads\n\ncollection = client[\"shop\"][\"items\"]\n"
                + "result = list(collection.aggregate(loads(\"[{\\\"$match\\\": {\\\"name\\\": \\\"it's\\\"}}, {\\\"$limit\\\": 2}]\")))\n",
                widget.editor.getText());
        choose(widget, "Ruby");
        assertEquals("collection = client.use('shop')['items']\n"
                + "result = collection.aggregate(BSON::ExtJSON.parse('[{\"$match\": {\"name\": \"it\\'s\"}}, {\"$limit\": 2}]')).to_a\n",
                widget.editor.getText());
        // the aggregation editor opens MongoDB shell code only
        assertFalse(widget.isMongoShell());

        // Picking Ruby through the combo listener saved it, with no separate save call.
        assertEquals("Ruby", CodeGenSettings.getLastLanguage());
        // A new widget sets up its combo from the saved language, not from the default shell
        // entry.
        QueryCodeWidget next = new QueryCodeWidget(shell, SWT.NONE, TabType.SQL_TAB);
        assertEquals("Ruby", next.languageCombo.getText());
        // other tests' widgets start with the shell code again
        choose(next, "MongoDB Shell");
    }

    private static void choose(QueryCodeWidget widget, String language) {
        // indexOf gives -1 for a name not in the list, and SWT ignores an out-of-range select, so
        // a misspelled name leaves the old choice in place.
        widget.languageCombo.select(widget.languageCombo.indexOf(language));
        // Combo.select fires no event, so the listener is called directly with an empty Event.
        widget.languageCombo.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
    }
}
