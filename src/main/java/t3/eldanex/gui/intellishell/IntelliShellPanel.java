/*
 * Builds an IntelliShell tab. A tool bar and a target label form the first row; below them a sash
 * holds the script viewer over a result folder, whose first two tabs are the raw shell output and
 * a terminal sharing the same ShellHost. Run and Run Line pass their text through run(String),
 * which starts host.run with two callbacks. One streams each line to the raw output; the other,
 * once the shell is idle, resets the run state and turns the collected output into a result tab
 * through parseDocuments and showResult. A panel without a connection runs nothing until
 * Connector.connect sets one. After construction, initialize sets the title and the initial
 * script. The Editor and Connector inner classes let outside code drive the editor and the
 * binding.
 */
package t3.eldanex.gui.intellishell;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.AppWindow;
import t3.utils.ShellCodec;
import t3.utils.docsview.MenuOptions;

import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.shell.ShellException;
import t3.utils.shell.ShellExecutable;
import t3.utils.swt.DisplayUtils;
import t3.eldanex.gui.model.ScriptUnit;
import t3.utils.connman.Connection;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.TabContent;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The IntelliShell: a script editor on a connection and database, in a tab of its own or embedded
 * in another composite. It starts with the given script, or with the command of the operation it
 * was opened for. Run sends the selection, or the whole script, to the MongoDB shell of the
 * preferences ({@link ShellHost}), where the runs share their variables, and shows what it prints
 * below the script; Stop ends the run and the shell.
 */
public class IntelliShellPanel extends Composite implements TabContent, NavigationHandler {

    /**
     * Null when the panel is embedded, in which case no tab text is set and no state is tracked.
     */
    private final EditorTab tab;
    private final String collectionName;
    private final Supplier<String> querySupplier;
    private final String initialScript;
    private final Label targetLabel;
    private final SourceViewer scriptViewer;
    private final StyledText scriptText;
    private final ShellCompletions completions;
    private final Label problemLabel;
    /**
     * Counts text modifications; the syntax check uses it to tell whether typing has paused.
     */
    private int edits;
    /**
     * Null until setTitle runs, and until then setRunning leaves the tab text alone.
     */
    private String title;
    private final IntelliShellTab rawOutput;
    private final ShellPanel notices;
    private final ShellTerminalPanel terminal;
    private final ToolItem runItem;
    private final ToolItem stopItem;
    private final CTabFolder results;
    /** The last result tab, which the next one replaces unless new results are pinned. */
    private CTabItem lastResult;
    /**
     * Shared by the script runs, the terminal, the completions and the raw output, so they all
     * work on one shell.
     */
    private final ShellHost host = new ShellHost();
    private final Editor editor = new Editor();
    private final Connector connector = new Connector();
    /**
     * Not final, because Connector.connect replaces it and the database name.
     */
    private Connection connection;
    private String databaseName;
    /** What the Run item does: runs the selection, or the whole script. */
    final Runnable action = this::run;

    private IntelliShellPanel(Composite parent, EditorTab tab, Connection connection, String databaseName,
            String collectionName, Supplier<String> querySupplier, String initialScript, boolean embedded) {
        super(parent, SWT.NONE);
        this.tab = tab;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.querySupplier = querySupplier;
        this.initialScript = initialScript;

        // Two columns: the tool bar and the target label share the first row, while the sash, the
        // problem label and the notices each span both columns.
        GridLayout layout = new GridLayout(2, false);
        if (embedded) {
            // the embedding composite has margins of its own
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }
        setLayout(layout);

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run");
        runItem.setToolTipText("Run the selection, or the whole script, in the MongoDB shell");
        runItem.addSelectionListener(new RunSelectionListener(this));
        stopItem = new ToolItem(toolBar, SWT.PUSH);
        stopItem.setText("Stop");
        stopItem.setToolTipText("Stop the script and its shell (Escape); the next run starts a new shell");
        // Stop is enabled only while setRunning(true) is in effect.
        stopItem.setEnabled(false);
        stopItem.addListener(SWT.Selection, e -> host.interrupt());
        ToolItem runLine = new ToolItem(toolBar, SWT.PUSH);
        runLine.setText("Run Line");
        runLine.setToolTipText("Run the line of the caret in the MongoDB shell");
        runLine.addListener(SWT.Selection, e -> runLine());
        ToolItem save = new ToolItem(toolBar, SWT.PUSH);
        save.setText("Save");
        save.setToolTipText("Save the script to a file");
        save.addListener(SWT.Selection, e -> saveScript());
        ToolItem clear = new ToolItem(toolBar, SWT.PUSH);
        clear.setText("Clear");
        clear.addListener(SWT.Selection, e -> clearOutput());

        targetLabel = new Label(this, SWT.NONE);
        targetLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        scriptViewer = new SourceViewer(sash, null, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        scriptViewer.setDocument(new Document());
        // Without a connection the completions get a null server version.
        completions = new ShellCompletions(host, connection != null ? connection.getServerVersion() : null);
        ContentAssistant assistant = new ContentAssistant();
        assistant.setContentAssistProcessor(completions, IDocument.DEFAULT_CONTENT_TYPE);
        // The assistant's processor is the completions object, which the tests' getCompletions
        // also calls directly.
        assistant.enableAutoActivation(true);
        scriptViewer.configure(new SourceViewerConfiguration() {
            @Override
            public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
                return assistant;
            }
        });
        scriptText = scriptViewer.getTextWidget();
        scriptText.setFont(JFaceResources.getTextFont());
        // Ctrl+Space lists the completions
        scriptText.addListener(SWT.KeyDown, e -> {
            // Clearing doit keeps the space from being typed when Ctrl+Space opens the proposals.
            if (e.character == ' ' && (e.stateMask & SWT.MOD1) != 0) {
                e.doit = false;
                scriptViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
            }
        });
        problemLabel = new Label(this, SWT.NONE);
        problemLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        notices = new ShellPanel(this, SWT.NONE);
        notices.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // the script, as set or typed, is kept for the session
        scriptViewer.addTextListener(e -> fireStateChanged());
        scriptText.addListener(SWT.Modify, e -> {
            // checked once typing pauses
            int edit = ++edits;
            getDisplay().timerExec(500, () -> {
                if (edit == edits && !isDisposed()) {
                    problemLabel.setText(StringUtils.defaultString(completions.findSyntaxError(scriptText.getText())));
                }
            });
        });
        // the shell's output in the raw output tab of a result folder
        results = new CTabFolder(sash, SWT.BORDER | SWT.BOTTOM);
        // The raw output tab is selected first, and it is the host's listener.
        CTabItem rawItem = new CTabItem(results, SWT.NONE);
        rawOutput = new IntelliShellTab(results, host, notices);
        rawItem.setControl(rawOutput);
        rawItem.setText("Raw shell output");
        results.setSelection(rawItem);
        host.setListener(rawOutput);
        // the terminal: a prompt on the same shell, whose commands run as Enter is pressed
        CTabItem terminalItem = new CTabItem(results, SWT.NONE);
        terminalItem.setText("Shell");
        // The suppliers read the fields each time they are asked, so the terminal follows any
        // connection or database that Connector.connect sets later. The last argument switches the
        // focus between the script and the terminal.
        terminal = ShellTerminalPanel.getOrCreate(results, new ShellController(host, () -> this.connection,
                () -> this.databaseName, () -> switchTerminalScript(results, terminalItem)));
        terminalItem.setControl(terminal);
        StyledText outputText = rawOutput.getOutputView().getSourceViewer().getTextWidget();
        // Escape stops the running script
        Listener interrupt = e -> {
            // Escape only interrupts while the host is busy; otherwise it passes through as a
            // normal key.
            if (e.keyCode == SWT.ESC && host.isBusy()) {
                host.interrupt();
            }
        };
        // The same listener is placed on both the script and the raw output, so Escape works from
        // either.
        scriptText.addListener(SWT.KeyDown, interrupt);
        outputText.addListener(SWT.KeyDown, interrupt);
        addDisposeListener(e -> {
            // Closing the panel ends its state tracking, stops any running shell and closes the
            // completions.
            widgetDisposed();
            host.interrupt();
            completions.close();
        });
    }

    /**
     * Runs the selected text, or the whole script, in the shell; a script with destructive
     * commands runs only once the user confirms it.
     */
    public void run() {
        // Example: with "db.a.find()" selected in a longer script, only that text runs.
        run(scriptText.getSelectionCount() > 0 ? scriptText.getSelectionText() : scriptText.getText());
    }

    /** Runs the line of the caret, as {@link #run()} runs the script. */
    public void runLine() {
        // Runs the full line at the caret, whatever is selected.
        run(scriptText.getLine(scriptText.getLineAtOffset(scriptText.getCaretOffset())));
    }

    private void run(String script) {
        // Nothing runs for a blank script, without a connection or while a run is going on.
        // Because of short-circuiting, the confirmation for destructive commands is only asked
        // once the other checks pass, and declining it cancels the run.
        if (StringUtils.isBlank(script) || connection == null || host.isBusy()
                || !DestructiveCommands.confirmProceed(DestructiveCommands.findDestructiveCommands(script))) {
            return;
        }
        // Collects every printed line, so the whole output can be parsed for documents once the
        // shell is idle.
        StringBuilder printed = new StringBuilder();
        try {
            host.run(ShellExecutable.fromPreferences(), connection.getConnectionInfo().getUri(), databaseName, script,
                    line -> {
                        printed.append(line).append('\n');
                        // Each line is also appended to the raw output at once, on the widget's
                        // display thread.
                        DisplayUtils.asyncExec(rawOutput, () -> rawOutput.appendOutput(List.of(line)));
                    },
                    () -> DisplayUtils.asyncExec(this, () -> {
                        // The idle callback first tells the raw output the shell is idle, then
                        // resets the tool bar and title, and then adds the result tab.
                        rawOutput.onShellIdle();
                        setRunning(false);
                        showResult(script, parseDocuments(printed.toString()));
                    }));
            // Stop is enabled only after host.run has returned without an exception, so a failed
            // start leaves Run enabled and Stop disabled.
            setRunning(true);
        } catch (ShellException e) {
            // Start failures are written to the raw output instead of a dialog; the exception's
            // detail is added in parentheses only when it is not empty.
            rawOutput.getOutputView().appendText("The shell executable cannot be run due to the following reason:\n\n"
                    + e.getMessage() + (e.getDetail().isEmpty() ? "" : " (" + e.getDetail() + ")") + "\n", true);
        } catch (IOException e) {
            rawOutput.getOutputView().appendText("The shell cannot be started: " + e.getMessage() + "\n", true);
        }
    }

    /**
     * Shows the documents a run printed in a result tab of their own; the last result tab goes
     * unless new results are pinned.
     */
    private void showResult(String script, List<org.bson.Document> documents) {
        // Output without documents adds no tab, and keeps the last result tab in place.
        if (documents.isEmpty() || results.isDisposed()) {
            return;
        }
        // Unless the host pins new results, the previous result tab is closed, so at most one
        // unpinned result tab is open at a time.
        if (!host.isPinNewResults() && lastResult != null && !lastResult.isDisposed()) {
            lastResult.dispose();
        }
        CTabItem item = new CTabItem(results, SWT.CLOSE);
        item.setText("Result");
        // The header counts the documents and shows the first line of the stripped script.
        // Example: 3 documents from "db.c.find()\n.limit(3)" read "3 document(s) printed by:
        // db.c.find()".
        EditorPanel pane = new EditorPanel(parent -> new Label(parent, SWT.NONE).setText(
                documents.size() + " document(s) printed by: " + script.strip().lines().findFirst().orElse("")),
                results, documents, new MenuOptions(true), connection, new ShellCodec().getFormatter(),
                AppWindow.getInstance());
        // Closing the tab disposes the pane with it.
        item.addDisposeListener(e -> pane.dispose());
        item.setControl(pane);
        pane.refresh();
        results.setSelection(item);
        lastResult = item;
    }

    /**
     * The documents in what the shell printed: a document or a list of them, as the shell prints
     * them; none when the output is no such value.
     */
    private static List<org.bson.Document> parseDocuments(String printed) {
        // Takes the text from the first '[' or '{' to the last ']' or '}'. Example: "loaded\n[ {
        // a: 1 } ]\n" gives "[ { a: 1 } ]". Output with no bracket, or whose last closing bracket
        // comes before the first opening one, gives no documents.
        int start = StringUtils.indexOfAny(printed, "[{");
        int end = Math.max(printed.lastIndexOf(']'), printed.lastIndexOf('}'));
        if (start < 0 || end < start) {
            return List.of();
        }
        // the shell's own names of the number types
        String value = printed.substring(start, end + 1).replaceAll("\\bLong\\(", "NumberLong(")
                .replaceAll("\\bInt32\\(", "NumberInt(").replaceAll("\\bDecimal128\\(", "NumberDecimal(");
        try {
            // Wrapping the value as field "v" lets Document.parse read a bare list as well as one
            // document. A list's elements are kept only if they are documents, so "[1, 2]" gives
            // an empty list; a single document becomes a list of one.
            Object parsed = org.bson.Document.parse("{\"v\": " + value + "}").get("v");
            return (parsed instanceof List ? (List<?>) parsed : List.of(parsed)).stream()
                    .filter(org.bson.Document.class::isInstance).map(org.bson.Document.class::cast)
                    .collect(Collectors.toList());
        } catch (RuntimeException e) {
            Logger.debug(e, "The output holds no documents");
            return List.of();
        }
    }

    /** Moves the focus from the script to the terminal, or back. */
    private void switchTerminalScript(CTabFolder results, CTabItem terminalItem) {
        // If any control inside the terminal has the focus, it goes back to the script; otherwise
        // the terminal's tab is selected and its text takes the focus.
        if (DisplayUtils.hasFocusWithin(terminal)) {
            scriptText.setFocus();
        } else {
            results.setSelection(terminalItem);
            terminal.getOutputView().getSourceViewer().getTextWidget().setFocus();
        }
    }

    /** The terminal on this shell. */
    public ShellTerminalPanel getTerminal() {
        return terminal;
    }

    /** The text the shell has printed. */
    public String getOutput() {
        return rawOutput.getOutputView().getText();
    }

    /** The completions content assist offers at the end of the editor's script. */
    public ICompletionProposal[] getCompletions() {
        // Asks for proposals at the end of the script, since the offset is the text's character
        // count.
        return completions.computeCompletionProposals(scriptViewer, scriptText.getCharCount());
    }

    /** The script's first syntax error, as the editor shows it under the script; empty for none. */
    public String getProblem() {
        // The label is updated 500 ms after typing pauses, so right after an edit it can still
        // show the earlier result.
        return problemLabel.getText();
    }

    /** Whether a script is running in the shell. */
    public boolean isRunning() {
        return host.isBusy();
    }

    private void clearOutput() {
        rawOutput.clearOutputView();
    }

    /** Asks for a file and saves the script in it. */
    private void saveScript() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        // "*.js" comes first and is the default filter; with overwrite on, the dialog asks before
        // replacing an existing file.
        dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
        dialog.setOverwrite(true);
        String file = dialog.open();
        if (file != null) {
            try {
                // Saves the whole script, whatever is selected.
                Files.writeString(Path.of(file), scriptText.getText());
            } catch (IOException e) {
                ErrorDialogs.showError(getShell(), "Save Script", "The script cannot be saved: " + e.getMessage());
            }
        }
    }

    private void setRunning(boolean running) {
        // Run and Stop are always enabled opposite to each other.
        runItem.setEnabled(!running);
        stopItem.setEnabled(running);
        if (title != null) {
            showTitle(running ? title + " - Running" : title);
        }
    }

    /**
     * @param parent The tab folder of the new tab, or the composite the shell is embedded in.
     * @param tab The shell's tab; null when it is embedded.
     * @param operation Not used here: the connector starts with it, see {@link Connector#connect}.
     * @param querySupplier Gives the query, as shell code, that a find starts with; may be null.
     * @param initialScript The script to start with instead of the operation's command; may be null.
     */
    public static IntelliShellPanel create(Composite parent, EditorTab tab, Connection connection, String databaseName,
            String collectionName, ShellOperation operation, Supplier<String> querySupplier, String initialScript,
            boolean embedded) {
        // The operation is not passed on; the panel starts with the initial script, or empty.
        return new IntelliShellPanel(parent, tab, connection, databaseName, collectionName, querySupplier,
                initialScript, embedded);
    }

    /**
     * Titles the shell after its database (or connection) and fills the editor with the initial
     * script, if one was given.
     */
    public void initialize() {
        // The title uses the database name, or, without one, the connection's display name; with
        // neither it ends in an empty name.
        updateTarget();
        String name = StringUtils.isNotEmpty(databaseName) ? databaseName
                : connection != null ? connection.getConnectionInfo().getDisplayName() : "";
        setTitle("IntelliShell: " + name);
        // A null initial script leaves the document empty, which lets Connector.connect fill in
        // the operation's command later.
        if (initialScript != null) {
            scriptViewer.getDocument().set(initialScript);
        }
        if (tab != null) {
            // a tab of its own comes back with the session
            initStateTracking();
        }
    }

    /** The tab's connection, database, collection and script, saved with the session. */
    @Override
    public StateMap getState() {
        IntelliShellState state = new IntelliShellState();
        // The connection is saved by its id; without a connection it is saved as null.
        state.put("connection", connection != null ? connection.getConnectionInfo().getId().toString() : null);
        state.put("database", databaseName);
        state.put("collection", collectionName);
        state.put("script", scriptText.getText());
        return state;
    }

    @Override
    public boolean isStateful() {
        // Only a panel with a connection saves its state.
        return connection != null;
    }

    /** Opens again the IntelliShell tabs saved with the last session. */
    public static void restore(ImageLoader tabs) {
        // Each call restores one saved tab and returns null when none are left, which ends the
        // loop.
        while (NavigationHandler.restore(IntelliShellPanel.class, new ParamMap("parent", tabs)) != null) {
            // one tab a saved state
        }
    }

    /**
     * Sets the shell's title: the text of its tab, when it has one.
     */
    public void setTitle(String title) {
        this.title = title;
        // A title set while a script runs gets the " - Running" suffix straight away.
        showTitle(isRunning() ? title + " - Running" : title);
    }

    private void showTitle(String title) {
        // The tab text is changed only when it differs, and never for an embedded panel or a
        // disposed tab.
        if (tab != null && !tab.isDisposed() && !title.equals(tab.getText())) {
            tab.setText(title);
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public Connector getConnector() {
        return connector;
    }

    private void updateTarget() {
        if (targetLabel.isDisposed()) {
            return;
        }
        // The label shows the connection's display name and, when there is a database, a separator
        // followed by the database name; without a connection it reads "(not connected)".
        String target = connection != null ? connection.getConnectionInfo().getDisplayName() : "(not connected)";
        if (StringUtils.isNotEmpty(databaseName)) {
            target += " \u203a " + databaseName;
        }
        targetLabel.setText(target);
        layout(true);
    }

    /**
     * The shell command that an operation on a named collection, user or role starts with; empty
     * for no operation.
     */
    private String operationScript(ShellOperation operation) {
        // Without an operation or a collection name no command is written, so the editor stays
        // empty.
        if (operation == null || StringUtils.isEmpty(collectionName)) {
            return "";
        }
        String name = quote(collectionName);
        switch (operation) {
            case COLLECTION_FIND:
                // the query of a query tab is its find as shell code already
                String query = querySupplier != null ? querySupplier.get() : null;
                // A blank or missing query falls back to a find of all documents in the quoted
                // collection.
                return StringUtils.isBlank(query) ? "db.getCollection(" + name + ").find({})" : query.trim();
            case GET_USER:
                return "db.getUser(" + name + ")";
            case GET_ROLE:
                return "db.getRole(" + name + ", { showPrivileges: true })";
            default:
                return "";
        }
    }

    private static String quote(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Example: my"col becomes "my\"col".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The shell's script editor.
     */
    public final class Editor {

        private Editor() {
        }

        /**
         * Checks the editor's shell executable, then runs the given task; a failure of either goes
         * to the error handler. The shell itself starts with the first run.
         */
        public void start(Runnable onStarted, Consumer<Exception> onError) {
            try {
                // The shell is only checked here, not started. An exception thrown by onStarted
                // also reaches onError, so onError can run after onStarted has partly run.
                ShellExecutable.fromPreferences().validatePath();
                onStarted.run();
            } catch (ShellException | RuntimeException e) {
                onError.accept(e);
            }
        }

        /**
         * Replaces the editor's script.
         *
         * @param focus Whether the editor takes the keyboard focus.
         */
        public void setScript(String script, boolean focus) {
            // Setting the document fires the text listener, so the new script is marked for the
            // session state.
            scriptViewer.getDocument().set(script);
            if (focus) {
                scriptText.setFocus();
            }
        }

        /** The editor's script. */
        public String getScript() {
            return scriptText.getText();
        }

        /**
         * Loads the script of a unit of a script job into the editor, then runs the given task.
         */
        public void openFile(ScriptUnit unit, Runnable onComplete) {
            // A unit without a script clears the editor. The editor always takes the focus, and
            // onComplete may be null.
            setScript(StringUtils.defaultString(unit.getScript()), true);
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * Binds the shell to the connection and database it works on.
     */
    public final class Connector {

        private Connector() {
        }

        /**
         * Binds the shell to the open connection and database, and, when the editor is still
         * empty, writes the command the operation starts with.
         *
         * @throws ShellNotConnectedException when the connection is not open or the shell is closed
         */
        public void connect(Connection connection, String databaseName, ShellOperation operation) {
            // A disposed panel or a missing or closed connection throws before any field changes,
            // so the previous binding stays.
            if (isDisposed() || connection == null || !connection.isConnected()) {
                throw new ShellNotConnectedException("The shell is not connected");
            }
            IntelliShellPanel.this.connection = connection;
            IntelliShellPanel.this.databaseName = databaseName;
            updateTarget();
            // The operation's command is written only into an empty editor, so an initial or typed
            // script is never replaced.
            if (scriptText.getCharCount() == 0) {
                scriptViewer.getDocument().set(operationScript(operation));
            }
        }
    }

    /** The connection the shell runs on, or null before one is given. */
    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
