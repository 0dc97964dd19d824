/*
 * Opens a MapReduceEditor on a texts collection with a word-count map, reduce and finalize. The
 * tests run it inline and into a collection, feed it a broken map function, round-trip its saved
 * state through MapReduceTabFactory and DataInTabState, and check session restore. Each test gets
 * a fresh MongoStandIn, connection, shell and tab folder, while user.home points at one temporary
 * directory for the whole class.
 */
package t3.eldanex.gui.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The Map-Reduce screen on the MongoDB stand-in. The launcher's licence gate refuses without a
 * licence, so the screen is opened the way the launcher opens it once the gate lets it through.
 */
class MapReduceEditorTest {

    /**
     * MAP emits each space-separated word with 1, REDUCE sums the ones, and FINALIZE wraps the sum
     * as {count: n}.
     */
    private static final String MAP = "function () { this.text.split(' ').forEach(function (w) { emit(w, 1); }); }";
    private static final String REDUCE = "function (key, values) { var n = 0; values.forEach(function (v) { n += v; }); return n; }";
    private static final String FINALIZE = "function (key, count) { return { count: count }; }";

    /**
     * Static because it is used from the static BeforeAll method.
     */
    @TempDir
    static Path home;
    private static String savedHome;
    private MongoStandIn standIn;
    private Connection connection;
    private Shell shell;
    private ImageLoader tabs;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @BeforeEach
    void openStandIn() throws Exception {
        standIn = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        info.setName("stand-in");
        connection = ConnectionManager.getInstance().connect(info);
        // With the query excluding "d", the three remaining texts count a 3 (from "a b a" and
        // "a"), b 2 and c 1.
        connection.getDatabase("shop").getCollection("texts").insertMany(List.of(new Document("text", "a b a"),
                new Document("text", "b c"), new Document("text", "a"), new Document("text", "d")));
        shell = new Shell(Display.getDefault());
        tabs = new ImageLoader(shell, SWT.NONE);
    }

    @AfterEach
    void close() {
        shell.dispose();
        ConnectionManager.getInstance().disconnect(connection);
        standIn.close();
    }

    private MapReduceEditor openWordCount() {
        // This query string is the one the restored input tab must show in stateRoundTrip.
        MapReduceEditor editor = MapReduceEditor.create(tabs, null, connection, "shop", "texts", "{text: {$ne: 'd'}}", null, null, null);
        ((MapFunctionTab) editor.getTab(MapFunctionTab.class)).editor.setText(MAP);
        ((OutputTab) editor.getTab(OutputTab.class)).reduceEditor.setText(REDUCE);
        FinalizeTab finalizeTab = (FinalizeTab) editor.getTab(FinalizeTab.class);
        finalizeTab.finalizeEditor.setText(FINALIZE);
        // The expected results depend on the {count: n} shape, so finalize must be switched on for
        // the job.
        finalizeTab.setUseInJob(true);
        return editor;
    }

    private static List<Document> shownResults(MapReduceEditor editor) {
        // The selected result tab's data is a MainWindow whose view holds the documents shown.
        return ((MainWindow) editor.resultsFolder.getSelection().getData()).view.getDocuments();
    }

    private static Document count(String word, int count) {
        return new Document("_id", word).append("value", new Document("count", count));
    }

    @Test
    void wordCountRunsInlineAndIntoACollection() {
        MapReduceEditor editor = openWordCount();
        editor.execute();
        List<Document> expected = List.of(count("a", 3), count("b", 2), count("c", 1));
        // The status text serves as the failure message, so a refused run says why.
        assertEquals(expected, shownResults(editor), editor.status.getText());

        OutputTab output = (OutputTab) editor.getTab(OutputTab.class);
        // With output switched to replace into counts, the second run must show the same documents
        // and also write them to that collection.
        output.selected = "replace";
        output.collectionText.setText("counts");
        editor.execute();
        assertEquals(expected, shownResults(editor));
        assertEquals(expected, connection.getDatabase("shop").getCollection("counts").find().into(new java.util.ArrayList<>()));
    }

    @Test
    void mapWithASyntaxErrorIsRefused() {
        MapReduceEditor editor = openWordCount();
        ((MapFunctionTab) editor.getTab(MapFunctionTab.class)).editor.setText("function () { emit(this.text, 1; }");
        editor.execute();
        assertTrue(editor.status.getText().startsWith("[map()] Invalid javascript code"), editor.status.getText());
        assertEquals(0, editor.resultsFolder.getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    void stateRoundTrip() {
        MapReduceEditor editor = openWordCount();
        OutputTab output = (OutputTab) editor.getTab(OutputTab.class);
        output.selected = "merge";
        output.collectionText.setText("counts");
        // The input tab's state is saved separately, before the editor is disposed.
        DataInTabState input = ((InputDataTab) editor.getTab(InputDataTab.class)).saveState();
        Map<String, Object> saved = editor.getState().toMap();
        editor.dispose();

        // The factory rebuilds the screen from the "values" part of the saved map, into the same
        // tab folder.
        MapReduceEditor restored = new MapReduceTabFactory((Map<String, Object>) saved.get("values"))
                .createScreen(new ParamMap("parent", tabs));
        OutputTab restoredOutput = (OutputTab) restored.getTab(OutputTab.class);
        assertEquals("merge", restoredOutput.selected);
        assertEquals("counts", restoredOutput.collectionText.getText());
        assertEquals(REDUCE, restoredOutput.reduceEditor.getText());
        InputDataTab restoredInput = input.createTab(new ParamMap("owner", restored));
        assertEquals("{text: {$ne: 'd'}}", restoredInput.queryText.getText());
        // a state saved without the use flag keeps the tab's default
        assertTrue(new DataInTabState(Map.of("query", "{}")).createTab(new ParamMap("owner", restored)).isUseInJob());
    }

    @Test
    void sessionRestoreIsRefusedWithoutTheLicence() {
        MapReduceEditor editor = openWordCount();
        // The open screens' states are saved and loaded again after the editor is gone, so the
        // null from restore comes while a saved session is present.
        List<Map<String, Object>> saved = NavigationHandler.saveStates();
        editor.dispose();
        NavigationHandler.loadStates(saved);
        try {
            assertNull(MapReduceEditor.restore(tabs));
        } finally {
            // Loading an empty list clears the session states for later tests.
            NavigationHandler.loadStates(List.of());
        }
    }
}
