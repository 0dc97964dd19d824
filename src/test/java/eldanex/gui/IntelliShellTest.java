package eldanex.gui;

import static eldanex.gui.DialogPolls.controls;
import static eldanex.gui.DialogPolls.onDialog;
import static eldanex.gui.DialogPolls.press;
import static eldanex.gui.DialogPolls.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.intellishell.IntelliShellPanel;
import t3.eldanex.gui.intellishell.OutputView;
import t3.eldanex.gui.intellishell.ScriptStore;
import t3.eldanex.gui.intellishell.SharedShellItem;
import t3.utils.Keyword;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.DocsView;
import t3.utils.mongo.operators.CompletionHints;
import t3.utils.prefs.Preferences;
import t3.utils.swt.DisplayUtils;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;

/**
 * IntelliShell on the MongoDB stand-in, through the real mongosh that .ci/run installs under
 * target/mongosh (the shell path setting points at it): Enter on a collection opens the shell with
 * its find, Run prints the documents, a destructive script asks first, a wrong path is refused;
 * the editor's completions come from the catalogue.
 */
class IntelliShellTest {

    /**
     * The path is relative to the working directory and made absolute, so the preference holds a
     * full path.
     */
    private static final Path MONGOSH = Path.of("target/mongosh/node_modules/.bin/mongosh").toAbsolutePath();

    @TempDir
    static Path home;
    private static String savedHome;
    private static Display display;
    private static MongoStandIn server;
    private static Connection connection;
    private static AppWindow window;
    private static IntelliShellPanel panel;
    private static String openedWith;

    @BeforeAll
    static void openShellOnCollection() throws Exception {
        // Fails the class at once with the reason, instead of every test failing on the shell.
        assertTrue(Files.isExecutable(MONGOSH), "mongosh is not installed: run .ci/run");
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        display = Display.getDefault();
        server = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(server.getUri());
        // This name is the navigator's top label, which the tree paths below match.
        info.setName("stand-in");
        connection = ConnectionManager.getInstance().connect(info);
        connection.getDatabase("shop").getCollection("items").insertMany(
                List.of(new Document("_id", 1).append("name", "pen"), new Document("_id", 2).append("name", "cup")));
        // Set before the window opens, so the panel opened on items starts the installed shell.
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        window = new AppWindow(display);
        window.open();
        window.refreshAll();
        ConnectionTreeMenuBuilder tree = window.getNavigator().getConnectionTree();
        // The tree items can appear after refreshAll returns, so the event loop runs until the
        // whole label path exists.
        waitFor(() -> find(tree.getTreeViewer().getTree().getItems(), "stand-in", "shop", "Collections", "items") != null);
        tree.openItem(find(tree.getTreeViewer().getTree().getItems(), "stand-in", "shop", "Collections", "items").getData());
        // The assignment inside the condition keeps the panel once it is found. The wait continues
        // until the panel's editor holds its opening script.
        waitFor(() -> (panel = find(AppWindow.getShell())) != null && !panel.getEditor().getScript().isEmpty());
        openedWith = panel.getEditor().getScript();
    }

    @AfterAll
    static void closeWindow() {
        AppWindow.getShell().close();
        // Teardown runs in the reverse order of setup: window, connections, server, display, then
        // user.home.
        window.runEventLoop();
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        server.close();
        display.dispose();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void enterOnACollectionOpensItsFindAndRunPrintsItsDocuments() {
        // Reset at the start of the shell tests, because the wrong-path tests leave the preference
        // on a missing file.
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        // The opening script is the collection's find with an empty filter, reached through
        // getCollection.
        assertEquals("db.getCollection(\"items\").find({})", openedWith);
        panel.getEditor().setScript(openedWith, false);
        panel.run();
        // Output arrives asynchronously. The wait runs the event loop until the second document
        // shows, then the first is checked in mongosh's print format.
        waitFor(() -> panel.getOutput().contains("cup"));
        assertTrue(panel.getOutput().contains("name: 'pen'"), panel.getOutput());
        // Waiting until the run is idle keeps the next test from starting while this run is still
        // going.
        waitFor(() -> !panel.isRunning());
    }

    @Test
    void theDocumentsARunPrintsShowInItsResultTabWhichTheNextResultReplaces() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        // Each filter matches one document: pen with _id 1 or cup with _id 2. The wait holds until
        // a DocsView shows exactly that document.
        for (String name : List.of("pen", "cup")) {
            panel.getEditor().setScript("db.items.find({ name: '" + name + "' })", false);
            panel.run();
            waitFor(() -> !panel.isRunning() && controls(panel).stream().anyMatch(c -> c instanceof DocsView
                    && ((DocsView) c).getDocuments().equals(List.of(new Document("_id", name.equals("pen") ? 1 : 2)
                            .append("name", name)))));
        }
        // After both runs only one DocsView exists, so the second result replaced the first.
        assertEquals(1, controls(panel).stream().filter(DocsView.class::isInstance).count());
    }

    @Test
    void theRunItemRunsTheSelectionOnly() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        // The text is split by string concatenation, so "first line" appears only in printed
        // output and never in an echo of the script.
        panel.getEditor().setScript("print('first ' + 'line')\nprint('second ' + 'line')", false);
        StyledText script = (StyledText) controls(panel).stream().filter(StyledText.class::isInstance).findFirst()
                .orElseThrow();
        // Selects only the first line, from offset 0 to its length.
        script.setSelection(0, script.getLine(0).length());
        controls(panel).stream().filter(ToolBar.class::isInstance).flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                .filter(i -> i.getText().equals("Run")).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        waitFor(() -> !panel.isRunning() && panel.getOutput().contains("first line"));
        // "second line" could only appear if the second line had run.
        assertFalse(panel.getOutput().contains("second line"), panel.getOutput());
    }

    @Test
    void aDestructiveScriptAsksFirstAndCancelRunsNothing() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        panel.getEditor().setScript("db.items.drop()", false);
        while (display.readAndDispatch()) {
            // takes in what earlier runs printed
        }
        // Captured after the loop has been drained, so any later difference would come from this
        // script.
        String before = panel.getOutput();
        // panel::run is the action, so the confirmation it opens is answered with Cancel from the
        // poll.
        onDialog("Destructive commands detected", dialog -> press(dialog, "Cancel"), panel::run);
        assertFalse(panel.isRunning());
        // Compared after strip, so only whitespace at either end may differ.
        assertEquals(before.strip(), panel.getOutput().strip());
        // Both documents still exist, so the drop never reached the server.
        assertEquals(2, connection.getDatabase("shop").getCollection("items").countDocuments());
    }

    @Test
    void aRunSeesTheVariablesOfTheRunBefore() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        // 42 appears only if the same shell session serves both runs, carrying answer from the
        // first run to the second.
        panel.getEditor().setScript("var answer = 41", false);
        panel.run();
        waitFor(() -> !panel.isRunning());
        panel.getEditor().setScript("print('answer: ' + (answer + 1))", false);
        panel.run();
        waitFor(() -> panel.getOutput().contains("answer: 42"));
    }

    @Test
    void escapeStopsARunningScript() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        // A 60-second sleep outlasts waitFor's 20 seconds, so only the Escape key can end it
        // within the test.
        panel.getEditor().setScript("sleep(60000)", false);
        panel.run();
        // run() has already marked the panel as running by the time it returns.
        assertTrue(panel.isRunning());
        Event escape = new Event();
        escape.keyCode = SWT.ESC;
        controls(panel).stream().filter(StyledText.class::isInstance).findFirst().orElseThrow()
                .notifyListeners(SWT.KeyDown, escape);
        waitFor(() -> !panel.isRunning());
    }

    @Test
    void escapeWhileIdleKeepsTheShellAndItsVariables() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        panel.getEditor().setScript("var idle = 'still set'", false);
        panel.run();
        waitFor(() -> !panel.isRunning());
        // as a key press in the script editor: the traversal goes up to the raw output tab's shortcuts
        Event escape = new Event();
        escape.keyCode = SWT.ESC;
        controls(panel).stream().filter(StyledText.class::isInstance).map(StyledText.class::cast).findFirst()
                .orElseThrow().traverse(SWT.TRAVERSE_ESCAPE, escape);
        // The next run can read idle only if Escape neither restarted the shell nor lost its
        // session.
        panel.getEditor().setScript("print('idle: ' + idle)", false);
        panel.run();
        waitFor(() -> !panel.isRunning() && panel.getOutput().contains("idle: still set"));
    }

    @Test
    void ctrlKInTheRawOutputEmptiesIt() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        panel.getEditor().setScript("print('to be ' + 'cleared')", false);
        panel.run();
        waitFor(() -> !panel.isRunning() && panel.getOutput().contains("to be cleared"));
        Event ctrlK = new Event();
        ctrlK.keyCode = 'k';
        // MOD1 is Ctrl on most platforms and Command on macOS.
        ctrlK.stateMask = SWT.MOD1;
        // The raw output tab is the OutputView that is not the terminal's and that holds the
        // printed text.
        controls(panel).stream().filter(c -> c instanceof OutputView && c != panel.getTerminal().getOutputView())
                .map(c -> ((OutputView) c).getSourceViewer().getTextWidget())
                .filter(text -> text.getText().contains("to be cleared")).findFirst().orElseThrow()
                .notifyListeners(SWT.KeyDown, ctrlK);
        // The output is empty right after the key event, so the clearing happens while the event
        // is handled.
        assertEquals("", panel.getOutput());
        // a fresh shell writes its welcome text again, which the other tests find in the output
        controls(panel).stream().filter(ToolBar.class::isInstance).flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                .filter(i -> i.getText().equals("Restart the MongoDB Shell")).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        waitFor(() -> panel.getOutput().contains("INTELLISHELL"));
    }

    @Test
    void theRawOutputTabCutsALongLineWithANoticeAndRestartStartsAFreshShell() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        // 70000 characters exceed the 64000-character cut. kept is set so that the restart can be
        // checked to drop it.
        panel.getEditor().setScript("var kept = 1; print('x'.repeat(70000))", false);
        panel.run();
        waitFor(() -> !panel.isRunning() && panel.getOutput().contains("xxx"));
        assertTrue(panel.getOutput().contains("INTELLISHELL"), panel.getOutput());
        // Exactly 64000 x's remain: a run of 64000 is present and a run of 64001 is not.
        assertTrue(panel.getOutput().contains("x".repeat(64000)) && !panel.getOutput().contains("x".repeat(64001)));
        assertTrue(controls(panel).stream().anyMatch(c -> c instanceof Link && ((Link) c).getText().contains("truncated")));
        ToolItem restart = controls(panel).stream().filter(ToolBar.class::isInstance)
                .flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                .filter(i -> i.getText().equals("Restart the MongoDB Shell")).findFirst().orElseThrow();
        restart.notifyListeners(SWT.Selection, new Event());
        // The x's are gone and the banner is back, so the output was cleared and a new shell
        // started.
        waitFor(() -> !panel.getOutput().contains("xxx") && panel.getOutput().contains("INTELLISHELL"));
        panel.getEditor().setScript("print('kept: ' + typeof kept)", false);
        panel.run();
        // typeof gives undefined in the new shell, because the variable set before the restart no
        // longer exists there.
        waitFor(() -> panel.getOutput().contains("kept: undefined") && !panel.isRunning());
    }

    @Test
    void restartWhileAScriptRunsLetsTheNextRunRun() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        panel.getEditor().setScript("sleep(60000)", false);
        panel.run();
        assertTrue(panel.isRunning());
        controls(panel).stream().filter(ToolBar.class::isInstance).flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                .filter(i -> i.getText().equals("Restart the MongoDB Shell")).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        // The restart ends the 60-second sleep. The panel turns idle and shows the new banner, and
        // the next run must complete normally.
        waitFor(() -> !panel.isRunning() && panel.getOutput().contains("INTELLISHELL"));
        panel.getEditor().setScript("print('after the ' + 'restart')", false);
        panel.run();
        waitFor(() -> !panel.isRunning() && panel.getOutput().contains("after the restart"));
    }

    @Test
    void theTerminalRunsThePromptOnEnterAndArrowUpBringsTheCommandBack() {
        Preferences.getInstance().setShellPath(MONGOSH.toString());
        OutputView terminal = panel.getTerminal().getOutputView();
        // The prompt shows the current database, shop, once the shell is ready for input.
        waitFor(() -> terminal.getText().endsWith("shop> "));
        panel.getTerminal().replaceInput("print('from the ' + 'prompt')");
        key(terminal, SWT.CR);
        // The printed line sits between newlines, apart from the echoed command, which still has
        // quotes and a plus sign.
        waitFor(() -> terminal.getText().contains("\nfrom the prompt\n") && terminal.getText().endsWith("shop> "));
        key(terminal, SWT.ARROW_UP);
        // Arrow up recalls the last command into the prompt without any wait.
        assertTrue(terminal.getText().endsWith("shop> print('from the ' + 'prompt')"), terminal.getText());
    }

    @Test
    void ctrlSpaceAfterDbAtTheTerminalsPromptListsTheCataloguesDatabaseMethods() {
        OutputView terminal = panel.getTerminal().getOutputView();
        waitFor(() -> terminal.getText().endsWith("shop> "));
        panel.getTerminal().replaceInput("db.");
        Event ctrlSpace = new Event();
        ctrlSpace.keyCode = ' ';
        ctrlSpace.character = ' ';
        // keyCode and character are both a space and MOD1 is set, so the event reads as Ctrl or
        // Command plus Space.
        ctrlSpace.stateMask = SWT.MOD1;
        terminal.getSourceViewer().getTextWidget().notifyListeners(SWT.KeyDown, ctrlSpace);
        Table[] list = new Table[1];
        // The proposals open in a separate shell. The wait looks for any visible shell other than
        // the main one that holds a table with items.
        waitFor(() -> (list[0] = Arrays.stream(display.getShells()).filter(s -> s != AppWindow.getShell() && s.isVisible())
                .flatMap(s -> controls(s).stream()).filter(Table.class::isInstance).map(Table.class::cast)
                .filter(t -> t.getItemCount() > 0).findFirst().orElse(null)) != null);
        // Everything from the first parenthesis on is cut, so a display such as
        // "getCollection(...)" compares as "getCollection".
        List<String> names = Arrays.stream(list[0].getItems()).map(i -> i.getText().replaceFirst("\\(.*", ""))
                .collect(Collectors.toList());
        // The popup is closed and the prompt emptied before the assertion, so a failure leaves
        // nothing behind for the next test.
        list[0].getShell().close();
        panel.getTerminal().replaceInput("");
        assertTrue(names.containsAll(List.of("getCollection", "dropDatabase")), names.toString());
    }

    private static void key(OutputView view, int keyCode) {
        Event event = new Event();
        event.keyCode = keyCode;
        // Only Enter carries a character. Arrow up and other keys send 0.
        event.character = keyCode == SWT.CR ? '\r' : 0;
        view.getSourceViewer().getTextWidget().notifyListeners(SWT.KeyDown, event);
    }

    @Test
    void theTabComesBackFromTheSessionWithItsScript() {
        panel.getEditor().setScript("db.items.countDocuments()", false);
        // the state the session file gets
        Object saved = NavigationHandler.saveStates().stream()
                .filter(entry -> entry.get("key").equals(IntelliShellPanel.class.getName())).findFirst().orElseThrow()
                .get("state");
        // The saved state builds a second panel under the same parent. The finally block disposes
        // it and its tab, so one panel remains.
        IntelliShellPanel restored = (IntelliShellPanel) NavigationHandler.restore(IntelliShellPanel.class,
                (java.util.Map) saved, new ParamMap("parent", panel.getParent()));
        try {
            assertEquals("db.items.countDocuments()", restored.getEditor().getScript());
            // The tab title names the database that was stored in the state.
            assertEquals("IntelliShell: shop", DisplayUtils.findTabItem(restored).getText());
        } finally {
            DisplayUtils.findTabItem(restored).dispose();
            restored.dispose();
        }
    }

    @Test
    void theTerminalsMenuSavesThePromptAsASavedScript() {
        panel.getTerminal().replaceInput("db.items.find({name: 'pen'})");
        OutputView terminal = panel.getTerminal().getOutputView();
        org.eclipse.swt.widgets.Menu menu = terminal.getContextMenu();
        // Show is fired so the menu's show listeners run before its items are searched, as they
        // would when the menu pops up.
        menu.notifyListeners(SWT.Show, new Event());
        org.eclipse.swt.widgets.MenuItem save = Arrays.stream(menu.getItems())
                .filter(item -> item.getText().equals("Save Script as Saved Query...")).findFirst().orElseThrow();
        onDialog("Save Script", dialog -> {
            // The first editable Text in the dialog receives the name.
            controls(dialog).stream().filter(c -> c instanceof org.eclipse.swt.widgets.Text && ((org.eclipse.swt.widgets.Text) c).getEditable())
                    .map(org.eclipse.swt.widgets.Text.class::cast).findFirst().orElseThrow().setText("pen finder");
            press(dialog, "OK");
        }, () -> save.notifyListeners(SWT.Selection, new Event()));
        // the prompt is left empty for the other tests
        panel.getTerminal().replaceInput("");
        // The store is read again before getAll, so the check sees what the dialog saved.
        ScriptStore.getInstance().reload();
        List<SharedShellItem> saved = ScriptStore.getInstance().getAll();
        // Exactly one saved script, since the store lives under the temporary home.
        assertEquals(List.of("pen finder"), saved.stream().map(SharedShellItem::getName).toList());
        assertEquals("db.items.find({name: 'pen'})", saved.get(0).getDisplay());
    }

    @Test
    void openingOnAWrongShellPathIsRefusedWithTheReasonAndClosesTheTab() {
        // A path under the temporary home that was never created, so the executable cannot be
        // found.
        Preferences.getInstance().setShellPath(home.resolve("no-mongosh").toString());
        ConnectionTreeMenuBuilder tree = window.getNavigator().getConnectionTree();
        Object items = find(tree.getTreeViewer().getTree().getItems(), "stand-in", "shop", "Collections", "items").getData();
        StringBuilder message = new StringBuilder();
        onDialog("Unable to open shell", dialog -> {
            controls(dialog).stream().filter(Label.class::isInstance).forEach(c -> message.append(((Label) c).getText()));
            press(dialog, "OK");
        }, () -> tree.openItem(items));
        // The reason is taken from the text of every Label in the dialog, joined.
        assertTrue(message.toString().contains("The shell executable cannot be run due to the following reason:"
                + "\n\nThe executable cannot be found."), message.toString());
        // Only the shared panel remains, so the tab that the refused open created was closed
        // again.
        waitFor(() -> panels(AppWindow.getShell()) == 1);
    }

    @Test
    void aWrongShellPathIsRefusedWithTheReason() {
        Preferences.getInstance().setShellPath(home.resolve("no-mongosh").toString());
        panel.getEditor().setScript("db.items.find()", false);
        panel.run();
        // The run is refused before it starts: the panel is not running and the reason appears in
        // its output.
        assertFalse(panel.isRunning());
        assertTrue(panel.getOutput().contains("The executable cannot be found."), panel.getOutput());
    }

    @Test
    void completionsAfterDbAndAfterAFindComeFromTheCatalogue() {
        panel.getEditor().setScript("db.", false);
        // Completions are computed for the end of the editor's script, here right after "db.".
        List<String> onDb = names(panel.getCompletions());
        assertTrue(onDb.containsAll(List.of("getCollection", "dropDatabase")), onDb.toString());
        // Every proposal after db. is in the catalogue's database scope.
        assertTrue(CompletionHints.helpByScope.get("database").stream().map(Keyword::getName)
                .collect(Collectors.toList()).containsAll(onDb));
        panel.getEditor().setScript("db.items.find({ name: 'pen' }).li", false);
        // After a find cursor and the prefix li, limit is the only proposal.
        assertEquals(List.of("limit"), names(panel.getCompletions()));
    }

    private static List<String> names(ICompletionProposal[] proposals) {
        return Arrays.stream(proposals).map(p -> p.getDisplayString().replaceFirst("\\(.*", ""))
                .collect(Collectors.toList());
    }

    private static long panels(Composite parent) {
        return controls(parent).stream().filter(IntelliShellPanel.class::isInstance).count();
    }

    private static IntelliShellPanel find(Composite parent) {
        for (Control child : parent.getChildren()) {
            // Depth-first search that stops at the first IntelliShellPanel and does not look
            // inside it.
            IntelliShellPanel found = child instanceof IntelliShellPanel ? (IntelliShellPanel) child
                    : child instanceof Composite ? find((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TreeItem find(TreeItem[] items, String... path) {
        TreeItem found = null;
        for (String label : path) {
            found = null;
            for (TreeItem item : items) {
                // Labels are compared without a trailing count in parentheses, so "items (2)"
                // matches "items". If several siblings match, the last one wins.
                if (item.getText().replaceAll(" \\(\\d+\\)$", "").equals(label)) {
                    found = item;
                }
            }
            if (found == null) {
                // null tells waitFor that the path is not there yet.
                return null;
            }
            // Each level is expanded on the widget and in the viewer before its children are read
            // for the next label.
            found.setExpanded(true);
            window.getNavigator().getConnectionTree().getTreeViewer().setExpandedState(found.getData(), true);
            items = found.getItems();
        }
        return found;
    }
}
