/*
 * Interactive shell terminal: one editor shows shell output followed by an editable input region
 * after the prompt. The controller drives it through lifecycle callbacks (starting, idle,
 * interrupted, terminated) that reset the prompt, enable or disable input, manage the undo manager
 * and show or clear notices. Output arrives through appendOutput, where a null list raises a
 * frozen-process notice. An in-memory history list, seeded from the history store, is browsed with
 * the arrow keys; index 0 is the working entry, and editing while an older entry is shown adopts
 * that entry as the working input. Input and caret can be parked with savePendingState and are put
 * back when the shell next becomes idle.
 */
package t3.eldanex.gui.intellishell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.history.HistoryEntry;
import t3.eldanex.gui.notices.NoticeKind;
import t3.utils.AppInfo;
import t3.utils.FileFilters;
import t3.utils.gui.theming.Theme;
import t3.utils.shell.session.model.SessionModel;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.shortcut.ShortcutUtils;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.text.viewer.ViewerSettings;
import t3.utils.swt.DisplayUtils;
import t3.utils.ui.SaveFileDialog;

public class ShellTerminalPanel extends BasePanel
        implements OutputViewListener, NavigationHandler {

    /**
     * Caps the history: loadHistory keeps at most this many stored entries behind the working
     * entry, and trimHistory cuts the list back to this size.
     */
    private static final int MAX_HISTORY = 50;

    /**
     * Strings, newest first; element 0 is the working entry the user is typing, higher indices are
     * older commands.
     */
    private List history;
    /**
     * Used by refreshHighlight to grey out the input while an older history entry is shown; falls
     * back to the system dark gray when the theme has no such color.
     */
    private final Color inactiveTextColor = Theme.getColor("editor.inactive-text", getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    /**
     * Input parked by savePendingState; restorePendingState puts it back on the next idle event
     * and then clears it.
     */
    private String pendingCommand;
    /**
     * Read from the editor by savePendingState; on restore it is added to the input start and used
     * only if the result lies inside the text.
     */
    private int pendingCaretOffset;
    /**
     * Index into history of the entry shown in the input; 0 means the user is not browsing.
     */
    private int historyIndex;

    private static final String TERMINAL_NAME = "ShellTerminal";

    /**
     * A restored panel is returned as is; only a newly built one gets initialize().
     */
    public static ShellTerminalPanel getOrCreate(CTabFolder parent, ShellController controller) {
        ParamMap params = new ParamMap("parent", parent, "controller", controller);
        ShellTerminalPanel existing = (ShellTerminalPanel) NavigationHandler.restore(ShellTerminalPanel.class, params);
        if (existing == null) {
            existing = new ShellTerminalPanel(parent, controller);
            existing.initialize();
        }
        return existing;
    }

    public ShellTerminalPanel(Composite parent, ShellController controller) {
        super(parent, controller, true, SWT.NONE);
        loadHistory();
        initEditor();
        configureEditor();
        ((ShellEditor) getEditor()).getViewer().getTextWidget().addVerifyKeyListener((e) -> {
            char character = (char) e.keyCode;
            if (!Character.isISOControl(character) && isInterruptWarningShown()) {
                clearInterruptWarning();
            }
        });
    }

    /**
     * Rebuilds the panel from saved state; a saved "content" value becomes pending content, which
     * onShellStarting places into the fresh prompt.
     */
    public ShellTerminalPanel(ShellState state, ParamMap params) {
        this((Composite) params.get("parent"), (ShellController) params.get("controller"));
        restoreFrom(state);
        String pendingContent = (String) state.get("content");
        if (pendingContent != null) {
            setPendingContent(pendingContent);
        }
    }

    @Override
    public void clearOutputView() {
        clearOutput();
    }

    @Override
    public ShellEditor getOutputView() {
        return (ShellEditor) getEditor();
    }

    public void runPrompt() {
        ((ShellEditor) getEditor()).runPrompt();
    }

    final void hideSuggestions() {
        setSuggestionsVisible(false);
    }

    /**
     * A negative input start means the editor has no input region, so the suggestion popup is
     * neither shown nor hidden.
     */
    @Override
    public void setSuggestionsVisible(boolean visible) {
        if (((ShellEditor) getEditor()).getInputStart() < 0) {
            return;
        }
        super.setSuggestionsVisible(visible);
    }

    /**
     * Parks the current input and caret so a later idle event can put them back.
     */
    public void savePendingState() {
        ShellEditor editor = (ShellEditor) getEditor();
        pendingCommand = getCurrentInput();
        pendingCaretOffset = editor.getCaretOffset();
    }

    /**
     * Blank pending input restores nothing. Example: input start 10, saved offset 4, 20 chars in
     * the widget gives caret 14; a result past the char count keeps the caret at the input end set
     * by replaceInput.
     */
    private void restorePendingState() {
        if (StringUtils.isBlank(pendingCommand)) {
            return;
        }
        replaceInput(pendingCommand);
        ShellEditor editor = (ShellEditor) getEditor();
        StyledText widget = editor.getViewer().getTextWidget();
        int requested = editor.getInputStart() + pendingCaretOffset;
        if (requested >= 0 && requested <= widget.getCharCount()) {
            widget.setCaretOffset(requested);
        }
        clearPendingState();
    }

    private void clearPendingState() {
        pendingCommand = null;
        pendingCaretOffset = 0;
    }

    /**
     * Replaces the current input with {@code newInput} and places the cursor
     * at the end of the new input.
     * @param newInput new input to show
     */
    public void replaceInput(String newInput) {
        insertText(newInput, newInput.length());
    }

    /**
     * Replaces the current input with {@code newInput} and positions the caret
     * at the requested offset within the new input.
     *
     * @param newInput new input to show
     * @param caretOffset offset to set caret at, relative to new input start
     */
    private void insertText(String newInput, int caretOffset) {
        prepareInsert();
        ShellEditor editor = (ShellEditor) getEditor();
        editor.setInput(newInput);
        editor.setEditable(true);
        int requested = editor.getInputStart() + caretOffset;
        int alignedCaret = editor.getLineStart();
        editor.getViewer().revealRange(alignedCaret, requested - alignedCaret);
        editor.moveCaret(requested, true);
        refreshHighlight();
    }


    public void setEditable(boolean editable) {
        ((ShellEditor) getEditor()).setEditable(editable);
    }

    /* ********************************************************************* */
    /* OutputViewListener implementation                                     */
    /* ********************************************************************* */

    @Override
    public void appendOutput(List output) {
        // A null list means no output arrived, which raises the frozen notice once; real output
        // clears that notice before appending.
        if (output != null) {
            if (isFrozenWarningShown()) {
                clearFrozenWarning();
            }
            ShellEditor editor = (ShellEditor) getEditor();
            boolean truncated = editor.appendLines(output, false);

            // show the truncation notice only once
            if (truncated && !isTruncatedWarningShown()) {
                warnOutputTruncated();
            }
        } else {
            if (!isFrozenWarningShown()) {
                warnProcessFrozen();
            }
        }
    }

    @Override
    protected void onDispose() {
        if (!isDisposed()) {
            releaseResources();
        }
    }

    /* ********************************************************************* */
    /* Implementation                                                        */
    /* ********************************************************************* */

    @Override
    protected String getCurrentInput() {
        ShellEditor editor = (ShellEditor) getEditor();
        return editor.getInput();
    }

    /**
     * Returns the region of the current input, or null while browsing the history.
     */
    @Override
    protected IRegion getSelectionRegion() {
        // Also null when the editor reports a negative input start or end. Example: start 50, end
        // 62 gives a region at 50 of length 12.
        ShellEditor editor = (ShellEditor) getEditor();
        int selectionStart = editor.getInputStart();
        if (selectionStart < 0) {
            return null;
        }
        int selectionEnd = editor.getInputEnd();
        if (selectionEnd < 0) {
            return null;
        }
        if (isBrowsingHistory()) {
            return null;
        }
        return new Region(selectionStart, selectionEnd - selectionStart);
    }

    /**
     * Any text change while an older entry is shown adopts it as the working input. The context
     * menu is rebuilt on each opening, with edit actions included.
     */
    protected ShellEditor createEditor(Composite parent) {
        ShellEditor editor = new ShellEditor(parent, SWT.BORDER, getController().getHost());
        editor.getViewer().getTextWidget().addModifyListener((e) -> {
            discardHistoryEdit();
        });
        Menu popupMenu = editor.getContextMenu();
        popupMenu.addMenuListener(new ShellMenuListener(this, popupMenu, true));
        return editor;
    }

    /**
     * Returns the controller's session model
     */
    @Override
    protected SessionModel getSessionModel() {
        return getController().getSessionModel();
    }

    /**
     * Saves the editor's whole text, output included; a cancelled dialog returns false without
     * writing.
     */
    @Override
    protected boolean saveWholeContent() {
        SaveFileDialog fileDialog = (SaveFileDialog) new SaveFileDialog(getShell(), getSaveDialogTitle())
                .withFilters(FileFilters.SHELL_FILTER, FileFilters.ALL_FILTER);
        String fileName = fileDialog.open();
        if (fileName == null) {
            //dialog canceled
            return false;
        }
        ShellEditor outputView = (ShellEditor) getEditor();
        return saveToFile(new File(fileName), outputView.getText());
    }

    @Override
    protected String getSaveDialogTitle() {
        return "Save Shell Content As ...";
    }

    /**
     * Saves only the text of the current input.
     */
    @Override
    protected boolean savePromptContent() {
        SaveFileDialog fileDialog = (SaveFileDialog) new SaveFileDialog(getShell(), getSaveDialogTitle())
                .withFilters(FileFilters.PROMPT_FILTER, FileFilters.ALL_FILTER);
        String fileName = fileDialog.open();
        if (fileName == null) {
            //dialog canceled
            return false;
        }
        return saveToFile(new File(fileName), getCurrentInput());
    }

    @Override
    protected String getPromptSaveDialogTitle() {
        return "Save Prompt Content As ...";
    }

    @Override
    protected void configureToolBar(ToolBar toolBar) {
    }

    @Override
    protected void configureSaveItem(ToolItem item) {
        ShortcutUtils.setTooltip(item,
                "Save the current shell as ...",
                ShortcutCommand.MAIN_MENU_FILE_SAVE_FILE);
    }

    @Override
    protected void configureSaveMenuItems(MenuItem full, MenuItem promptOnly) {
        full.setText("Save the complete shell as ...");
        promptOnly.setText("Save the current prompt as ...");
    }

    @Override
    protected void configureOptionalItem(ToolItem item) {
        // no optional item in shell
    }

    @Override
    void onStateChanged(String text) {
    }

    /**
     * Tags the item with a component id and runs an ExportTask bound to this panel when it is
     * selected.
     */
    @Override
    protected void configureRunItem(ToolItem item) {
        item.setToolTipText("Run prompt (ENTER)");
        item.setData("@@_3T_COMPONENT_ID_@@", "RUN_INTELLISHELL_SCRIPT_BUTTON");
        item.addSelectionListener(new ExportTask(this));
    }

    @Override
    protected List getExtraToolBarItems(ToolBar toolBar) {
        return Collections.emptyList();
    }

    /**
     * The first step back stores the typed input at index 0 so stepping forward can return to it.
     * Example: history ["", "a", "b"] with "x" typed becomes ["x", "a", "b"] and shows "a"; the
     * next press shows "b"; further presses do nothing once the last index is reached.
     */
    private void browseOlderHistory() {
        if (historyIndex == 0) {
            // back up current user input to front of array
            history.remove(0);
            history.add(0, getCurrentInput());
        }
        if (historyIndex < history.size() - 1) {
            // advance one entry backward
            historyIndex++;
            replaceInput((String) history.get(historyIndex));
        }
    }

    /**
     * Steps toward index 0, which shows the input saved by browseOlderHistory.
     */
    private void browseNewerHistory() {
        if (historyIndex == 0) {
            return;
        }
        // advance one entry forward
        historyIndex--;
        replaceInput((String) history.get(historyIndex));
    }

    /**
     * At index 0 the input's presentation is invalidated so the viewer reapplies normal colors;
     * otherwise the inactive color is painted over the input.
     */
    private void refreshHighlight() {
        ShellEditor editor = (ShellEditor) getEditor();
        SourceViewer viewer = editor.getViewer();
        int inputStart = editor.getInputStart();
        int inputEnd = editor.getInputEnd();
        if (historyIndex == 0) {
            // re-apply default input color:
            viewer.invalidateTextPresentation(inputStart, inputEnd - inputStart);
        } else {
            // apply a different color for now:
            editor.applyColor(inactiveTextColor, inputStart, inputEnd);
        }
    }

    /**
     * Takes the store's final 50 entries, last first, as strings. Example: store entries e1..e60
     * give ["", e60, e59, ..., e11] with index 0 selected.
     */
    private void loadHistory() {
        List intellishellHistory = new ArrayList(HistoryStore.getInstance().getEntries());
        Collections.reverse(intellishellHistory);
        List labels = (List) intellishellHistory
                .subList(0, Math.min(intellishellHistory.size(), MAX_HISTORY))
                .stream()
                .map(Object::toString)
                .collect(Collectors.toList());
        history = new LinkedList();
        history.add(0, "");
        history.addAll(labels);
        historyIndex = 0;
    }

    /**
     * Takes the current user input and stores it as the front history entry,
     * then leaves history browsing.
     */
    @Override
    protected void updateCurrentHistoryEntry() {
        // The shown entry's text becomes the working entry, while the older entry it came from
        // stays unchanged.
        history.remove(0);
        String currentInput = getCurrentInput();
        history.add(0, currentInput);
        historyIndex = 0;
        refreshHighlight(); // restore the default input color
    }

    private boolean isBrowsingHistory() {
        return historyIndex != 0;
    }

    /**
     * Clears the frozen, terminated and interrupt notices only; the truncation and replica notices
     * stay.
     */
    @Override
    public void clearNotices() {
        clearAllAlerts();
    }

    /**
     * Output and input are cleared before the welcome text and buffered shell output are written,
     * so the buffer starts with them. Parked state is dropped, the prompt is run, and any pending
     * content from a restore is then placed in the new input once and cleared.
     */
    @Override
    public void onShellStarting() {
        refreshRunState();
        clearAllAlerts();
        clearTruncatedWarning();
        prepareOutput();
        clearOutput();
        clearInput();
        showWelcomeMessage();
        showShellOutput();
        clearPendingState();
        resetPrompt(true);
        String pendingInput = takePendingInput();
        if (pendingInput != null) {
            replaceInput(pendingInput);
            setPendingContent(null);
        }
    }

    /**
     * Shown unless the controller suppresses it; a null controller still shows the notice.
     */
    @Override
    public void showSshReplicaWarning() {
        if (getController() != null) {
            if (getController().isReplicaSshWarningSuppressed()) {
                return;
            }
        }
        showNotice(
                NoticeKind.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH,
                "Connections to replica sets using SSH tunnelling are not fully supported by the MongoDB Shell. "
                + "Some of the replica set features like \"read preference\" and \"read preference tag sets\" are only available with direct connections.",
                true);
    }

    /**
     * A requested shutdown ends silently; otherwise input is disabled and the restart notice
     * appears.
     */
    @Override
    public void onShellTerminated() {
        if (getController().isShutdownRequested()) {
            // Do nothing
            return;
        }
        clearEditor();
        warnProcessTerminated();
    }

    @Override
    public void onShellInterrupted() {
        clearAllAlerts();
        clearTruncatedWarning();
        stopExecution();
        clearEditor();
    }

    /**
     * Disables input and disconnects the undo manager after a reset; onShellIdle reconnects and
     * resets it.
     */
    private void clearEditor() {
        ShellEditor editor = (ShellEditor) getEditor();
        editor.resetInput();
        editor.setInputEnabled(false);
        configureEditor();
        SourceViewer viewer = editor.getViewer();
        viewer.getUndoManager().reset();
        viewer.getUndoManager().disconnect();
    }

    /**
     * Nothing happens past refreshing the run state until the shell has started. The prompt is
     * re-run only when nothing is running. The undo manager is reconnected and reset so undo
     * begins at the new prompt. Parked input is restored last, after the prompt is in place.
     */
    @Override
    public void onShellIdle() {
        refreshRunState();
        ShellController controller = getController();
        if (!controller.isShellStarted()) {
            return;
        }
        clearAllAlerts();
        resetPrompt(!isRunning());
        configureEditor();
        ShellEditor editor = (ShellEditor) getEditor();
        editor.setInputEnabled(true);
        ProjectionViewer viewer = editor.getViewer();
        ((SourceViewer) viewer).getUndoManager().connect(viewer);
        ((SourceViewer) viewer).getUndoManager().reset();
        restorePendingState();
    }

    @Override
    public void onHistorySelected(HistoryEntry entry) {
        replaceInput(entry.toString());
    }

    /**
     * Adopts a shown history entry as the working input before the base class handles the focus
     * loss.
     */
    @Override
    public void onFocusLost() {
        if (isBrowsingHistory()) {
            discardHistoryEdit();
        }
        super.onFocusLost();
    }

    /**
     * Only the restart action carried by the notices' links is handled; other hrefs are ignored.
     */
    @Override
    protected void onActionLink(String href) {
        if ("restart-shell".equals(href)) {
            clearAllAlerts();
            getController().restartShell();
        }
    }

    private void discardHistoryEdit() {
        if (isBrowsingHistory()) {
            updateCurrentHistoryEntry();
        }
    }

    /**
     * Starts a fresh history entry for the next input, drops a submitted input
     * that equals the entry before it and limits the history size.
     */
    private void trimHistory() {
        // Example: the user re-ran "a", so ["a", "a", "b"] becomes ["", "a", "a", "b"], then the
        // duplicate is dropped to give ["", "a", "b"], and the list is then cut to MAX_HISTORY
        // from the old end.
        if (!history.isEmpty() && ((String) history.get(0)).isEmpty()) {
            // a fresh, empty entry is already at the front
            return;
        }
        // start a fresh entry for the next input
        history.add(0, "");
        if (history.size() > 2 && ((String) history.get(1)).equals((String) history.get(2))) {
            // remove user's input if it equals the entry immediately preceding it
            history.remove(1);
        }
        while (history.size() > MAX_HISTORY) {
            // collapse old history as necessary
            history.remove(history.size() - 1);
        }
    }

    @Override
    void registerKeyBindings(ShortcutTable table) {
        super.registerKeyBindings(table);
        // The condition performs the interrupt itself; the notice is shown only when the
        // controller reports that it interrupted.
        table.whenKey(SWT.ESC)
                .withCondition((Predicate<Void>) v -> getController().interrupt())
                .bindRunnable(this::warnInterruptRequested);
        table.whenCommand(ShortcutCommand.INTELLISHELL_SWITCH_TERMINAL_SCRIPT)
                .bindRunnable(() -> getController().switchTerminalScript());
        // History browsing on ARROW-UP applies only while browsing or with the caret at the input
        // start. The second ARROW-UP binding instead moves the caret to the input start when a
        // selection lies within the input.
        table.whenKey(SWT.ARROW_UP)
                .withCondition((Predicate<Void>) v -> ((ShellEditor)getEditor()).isEditorActive() &&
                        (isBrowsingHistory() || ((ShellEditor)getEditor()).isCursorAtStart()))
                .bindRunnable(this::browseOlderHistory);
        table.whenKey(SWT.ARROW_UP)
                .withCondition((Predicate<Void>) v -> ((ShellEditor)getEditor()).isEditorActive()
                        && ((ShellEditor)getEditor()).hasSelection()
                        && ((ShellEditor)getEditor()).isSelectionAtInput())
                .bindRunnable(() -> ((ShellEditor)getEditor()).moveCaret(((ShellEditor)getEditor()).getInputStart(), true));
        table.whenKey(SWT.ARROW_DOWN)
                .withCondition((Predicate<Void>) v -> ((ShellEditor)getEditor()).isEditorActive()
                        && (isBrowsingHistory() || ((ShellEditor)getEditor()).isCursorAtEnd()))
                .bindRunnable(this::browseNewerHistory);
        // Both horizontal arrows first adopt a shown history entry. LEFT returns true only with
        // the caret at offset 0; RIGHT returns true only when the caret end equals the input end.
        table.whenKey(SWT.ARROW_LEFT)
                .withCondition((Predicate<Void>) v -> ((ShellEditor)getEditor()).isEditorActive())
                .bind(() -> {
                    if (isBrowsingHistory()) {
                        discardHistoryEdit();
                    }
                    return ((ShellEditor)getEditor()).getCaretOffset() == 0;
                });
        table.whenKey(SWT.ARROW_RIGHT)
                .withCondition((Predicate<Void>) v -> ((ShellEditor)getEditor()).isEditorActive())
                .bind(() -> {
                    if (isBrowsingHistory()) {
                        discardHistoryEdit();
                    }
                    return ((ShellEditor)getEditor()).getCaretEnd() == ((ShellEditor)getEditor()).getInputEnd();
                });
        table.when(ShortcutUtils.dismissKeys())
                .withCondition((Predicate<Void>) v -> ((ShellEditor)getEditor()).isEditorActive())
                .bindRunnable(this::hideSuggestions);
        // MOD1 (Ctrl, or Cmd on macOS) with a character key closes the suggestion popup.
        table.when((key, state) -> ShortcutUtils.hasModifier(SWT.MOD1, state) && DisplayUtils.isCharacterKey(key))
                .withCondition((Predicate<Void>) v -> ((ShellEditor)getEditor()).isEditorActive())
                .bindRunnable(this::hideSuggestions);
    }

    /**
     * A null prompt from the controller falls back to "> ". trimHistory then opens a fresh working
     * entry for the next command.
     */
    private void resetPrompt(boolean executeOnReset) {
        String prompt = getController().getPrompt();
        if (prompt == null) {
            prompt = "> ";
        }
        ShellEditor outputView = (ShellEditor) getEditor();
        outputView.setPrompt(prompt);
        if (executeOnReset) {
            outputView.runPrompt();
        }
        trimHistory();
        configureEditor();
    }

    /**
     * Writes a newline and then everything the controller has buffered from the shell, in the
     * output style.
     */
    private void showShellOutput() {
        ShellEditor outputView = (ShellEditor) getEditor();
        outputView.setStyle("output");
        outputView.appendText("\n");
        outputView.appendStyled(getController().getOutput().getText(), false);
    }

    private void showWelcomeMessage() {
        String welcome = buildWelcomeText();
        ShellEditor outputView = (ShellEditor) getEditor();
        outputView.setStyle("welcome");
        outputView.appendStyled(welcome, false);
    }

    private void warnOutputTruncated() {
        showNotice(
                NoticeKind.SHELL_LINES_TRUNCATED,
                "Some output lines with more than 64000 characters have been truncated in the text output.");
    }

    private void clearTruncatedWarning() {
        hideNotice(NoticeKind.SHELL_LINES_TRUNCATED);
    }

    private boolean isTruncatedWarningShown() {
        return isNoticeShown(NoticeKind.SHELL_LINES_TRUNCATED);
    }

    private void warnProcessFrozen() {
        showNotice(
                NoticeKind.SHELL_PROCESS_SEEMS_FROZEN,
                AppInfo.getAppName() + " hasn't seen output from the MongoDB Shell for a while. It might have frozen. "
                + "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.");
    }

    private void clearFrozenWarning() {
        hideNotice(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN);
    }

    private boolean isFrozenWarningShown() {
        return isNoticeShown(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN);
    }

    private void warnProcessTerminated() {
        showNotice(
                NoticeKind.SHELL_PROCESS_HAS_TERMINATED,
                "The MongoDB Shell has terminated. "
                + "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.");
    }

    private void clearTerminatedWarning() {
        hideNotice(NoticeKind.SHELL_PROCESS_HAS_TERMINATED);
    }

    private void warnInterruptRequested() {
        showNotice(NoticeKind.SHELL_INTERRUPT_REQUESTED,
                "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart the shell.");
    }

    private boolean isInterruptWarningShown() {
        return isNoticeShown(NoticeKind.SHELL_INTERRUPT_REQUESTED);
    }

    private void clearInterruptWarning() {
        hideNotice(NoticeKind.SHELL_INTERRUPT_REQUESTED);
    }

    private void clearReplicaSshWarning() {
        hideNotice(NoticeKind.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH);
    }

    /**
     * Covers the frozen, terminated and interrupt notices; the truncation and replica notices are
     * cleared elsewhere or not at all.
     */
    private void clearAllAlerts() {
        clearFrozenWarning();
        clearTerminatedWarning();
        clearInterruptWarning();
    }

    /**
     * The switch line shows the first key combination currently bound to that command.
     */
    private String buildWelcomeText() {
        return "// ============================ INTELLISHELL ================================\n"
                + "// Commands and scripts will be executed on your configured MongoDB Shell.\n"
                + "// \n"
                + "// On top, IntelliShell adds some powerful tools to the regular shell:\n"
                + "//   - TAB opens a convenient code auto completion popup\n"
                + "//   - ENTER runs a command, SHIFT-ENTER inserts a new line\n"
                + "//   - ARROW-UP and ARROW-DOWN walks through the command history\n"
                + "//   - Run Shell Queries via " + AppInfo.getAppName() + ", for full access to query results\n"
                + "//   - " + ShortcutCommand.INTELLISHELL_SWITCH_TERMINAL_SCRIPT.formatFirstKeyCombination() + " switches to the most recent script editor tab and back\n"
                + "// --------------------------------------------------------------------------\n";
    }

    public static String getSubordinateStateKey() {
        return "shellTerminal";
    }

    /**
     * The current input is stored under "content", which the restoring constructor reads back as
     * pending content.
     */
    @Override
    public StateMap getState() {

        ShellState result = new ShellState();
        fillState(result);
        if (getCurrentInput() != null) {
            result.put("content", getCurrentInput());
        }
        return result;
    }

    /**
     * The shell editor doubles as the panel's main control.
     */
    @Override
    protected ViewerSettings createControl(Composite parent) {
        return createEditor(parent);
    }
}
