/*
 * Builds the raw shell output tab, with a toolbar (restart, legacy shell, clear, pin) above an
 * OutputView, and reacts to shell lifecycle callbacks through OutputViewListener. onShellStarting
 * resets the title, notices, text and append flag, then writes the welcome banner and the host's
 * last output. appendOutput then adds batches of lines, hiding the frozen notice and showing the
 * truncation notice when needed. The hasAppendedOutput flag is shared between appendLines and the
 * start, idle and termination callbacks, so the first batch after each reset passes true to
 * OutputView.appendLines and later batches pass false. Notices live in the ShellPanel, and their
 * restart link comes back through handleStudioAction.
 */
package t3.eldanex.gui.intellishell;

import static t3.eldanex.gui.notices.NoticeKind.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH;
import static t3.eldanex.gui.notices.NoticeKind.SHELL_INTERRUPT_REQUESTED;
import static t3.eldanex.gui.notices.NoticeKind.SHELL_LINES_TRUNCATED;
import static t3.eldanex.gui.notices.NoticeKind.SHELL_PROCESS_HAS_TERMINATED;
import static t3.eldanex.gui.notices.NoticeKind.SHELL_PROCESS_SEEMS_FROZEN;
import static t3.utils.os.OsVersion.BIGSUR;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.intellishell.util.PinUpdater;
import t3.eldanex.gui.notices.NoticeKind;
import t3.utils.AppInfo;
import t3.utils.OsInfo;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.shell.output.ShellOutput;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.shortcut.ShortcutUtils;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory;

/// Tab that shows the raw shell output, the welcome message and the shell notices.
/// Also reacts to lifecycle events of the shell.
///
class IntelliShellTab extends ShellTabBase implements OutputViewListener {

    //// Members

    final ShellHost host;

    /**
     * Panel that displays the notices and reports clicked action links; its parent also receives
     * the traversal listener that runs the shortcuts.
     */
    private final ShellPanel output;

    private final OutputView outputView;

    private final Cursor defaultCursor;
    /**
     * Cursor the text widget had at construction, which restoreTextCursor sets again.
     */
    private final Cursor textCursor;

    private ToolBar toolBar;
    private ToolItem restartItem;
    /**
     * Stays null until addLegacyShellItem runs inside the constructor; the public legacy methods
     * return early while it is null.
     */
    ToolItem legacyItem;
    /**
     * Runnable returned by PinUpdater.bind for the pin check item; it is package-visible and is
     * run once at creation to sync the item with host.isPinNewResults.
     */
    Runnable pinUpdater;

    // True once lines have been appended since the shell was last started,
    // terminated or became idle.
    //
    private boolean hasAppendedOutput = false;


    //// Construction

    IntelliShellTab(Composite parent, ShellHost host, ShellPanel output) {
        super(parent, SWT.NONE);

        this.host = host;
        this.output = output;

        // Handles the studio3t-action: links clicked in the notices.
        output.addActionListener(this::handleStudioAction);

        ShortcutTable shortcuts = createKeyBindings();
        // A traversal key that a shortcut handles gets doit cleared, so SWT does not also move
        // focus; keys with no binding, or already cancelled, traverse as usual.
        output.getParent().addTraverseListener(
                e -> {
                    if (e.doit && shortcuts.runFor(e.keyCode, e.stateMask)) {
                        e.doit = false;
                    }
                });

        setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        // host must already be assigned here, because createToolBar binds the pin item to
        // host::isPinNewResults and runs that binding immediately.
        createToolBar(this);
        outputView = createOutputView(this);
        // Ctrl+K is no traversal: the output's key-down runs the same shortcuts.
        outputView.getSourceViewer().getTextWidget().addListener(SWT.KeyDown,
                e -> shortcuts.runFor(e.keyCode, e.stateMask));

        // Read before anything here changes the widget cursor, so it captures the widget's initial
        // cursor.
        textCursor = outputView.getSourceViewer().getTextWidget().getCursor();
        defaultCursor = outputView.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);

        // Handed to the base class only after the listeners and cursors are set up.
        attachOutputView(outputView);
    }

    //// Creation

    private void createToolBar(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        GridLayout layout = GridLayoutBuilder.createRow()
                .numColumns(3)
                .spacing(3, 3)
                .margins(5, 0)
                .position(0, 0, 2, 2)
                .build();

        container.setLayout(layout);
        container.setLayoutData(GridDataBuilder.create()
                .size(4, 4)
                .grab(true, false)
                .build());

        // The cast assumes WidgetFactory.DEFAULT creates a ToolBar for this container; any other
        // widget type throws ClassCastException.
        toolBar = (ToolBar) WidgetFactory.DEFAULT.create(container);
        toolBar.setLayoutData(GridDataBuilder.create().size(1, SWT.CENTER).build());

        restartItem = new ToolItem(toolBar, SWT.PUSH);
        restartItem.setText("Restart the MongoDB Shell");
        restartItem.setToolTipText("Restart the underlying MongoDB Shell process");
        restartItem.addSelectionListener(new RestartSelectionListener(this));
        restartItem.setImage(IconLoader.load(ButtonKind.RestartMongoShell));

        DisplayUtils.addSpacer(toolBar, 4);

        addLegacyShellItem(toolBar);
        DisplayUtils.addSpacer(toolBar, 4);

        ToolItem clearButton = new ToolItem(toolBar, SWT.PUSH);
        clearButton.setImage(IconLoader.load(ButtonKind.Broom));
        clearButton.setText("Clear raw shell output");
        ShortcutUtils.bindTooltip(clearButton, "Clears the raw shell output tab",
                ShortcutCommand.INTELLISHELL_CLEAR_RESULT_VIEW, "");
        clearButton.addSelectionListener(new ClearSelectionListener(this));

        DisplayUtils.addSeparator(toolBar);

        ToolItem pinButton = new ToolItem(toolBar, SWT.CHECK);
        pinButton.setText("Pin new results");
        pinButton.setToolTipText("Pin new result tabs by default");
        pinButton.setImage(IconLoader.load(ButtonKind.Pin));
        // The pin state comes from the host, so the check item is synced on creation instead of
        // starting unchecked.
        pinUpdater = PinUpdater.bind(pinButton, host::isPinNewResults);
        pinUpdater.run();
        pinButton.addSelectionListener(new PinSelectionListener(this, pinButton));
    }

    /**
     * Starts disabled with a tooltip about a custom executable; enableLegacyShellItem or
     * updateLegacyShellTooltip later set the real state.
     */
    private void addLegacyShellItem(ToolBar toolBar) {
        legacyItem = new ToolItem(toolBar, SWT.CHECK);
        legacyItem.setText("Use legacy shell");
        legacyItem.setImage(IconLoader.load(ButtonKind.UseLegacyShell));
        legacyItem.setEnabled(false);
        legacyItem.setToolTipText(
                "Switching the MongoDB Shell is not available, since the IntelliShell is " +
                        "using a custom executable.\n" +
                        "Please manually edit the \"IntelliShell\" settings on the global " +
                        "preferences instead and restart the shell.");
        legacyItem.addSelectionListener(new LegacyShellSelectionListener(this));
    }

    /**
     * Selection mirrors mongoshActive, and the tooltip names the shell from that flag; for example
     * true gives "Change to mongosh shell and restart the shell process in this tab".
     */
    public void enableLegacyShellItem(boolean mongoshActive) {
        if (legacyItem == null) {
            return;
        }

        legacyItem.setSelection(mongoshActive);
        legacyItem.setEnabled(true);
        legacyItem.setToolTipText(
                "Change to " + (mongoshActive ? "mongosh" : "mongo") + " shell and restart " +
                        "the shell process in this tab");
    }

    /**
     * Keeps the item disabled and picks the reason from globalExecutable; for example false yields
     * "connection uses a custom configuration" and points to "your connection configuration".
     */
    public void updateLegacyShellTooltip(boolean globalExecutable, boolean mongoshActive) {
        if (legacyItem == null) {
            return;
        }

        legacyItem.setSelection(mongoshActive);
        legacyItem.setEnabled(false);
        legacyItem.setToolTipText(
                "Switching the MongoDB Shell is not available, since the " +
                        (globalExecutable
                                ? "global settings use a custom executable. "
                                : "connection uses a custom configuration.") + "\n" +
                        "Please manually edit the \"IntelliShell\" settings on " +
                        (globalExecutable
                                ? "the global preferences"
                                : "your connection configuration") + " instead and restart the " +
                        "shell.");
    }

    // Returns true if lines were truncated.
    //
    private boolean appendLines(List lines) {
        // The second argument is true only for the first batch since the last reset, and the flag
        // is set afterwards so every later batch passes false.
        boolean truncatedOutput = outputView.appendLines(lines, !hasAppendedOutput);
        hasAppendedOutput = true;

        // The extra redraw runs only when the OS version equals BIGSUR.
        if (BIGSUR.equals(OsInfo.get().getVersion())) {
            outputView.redraw();
        }

        return truncatedOutput;
    }

    /**
     * Redraw stays off while the three clearing steps run, and finally turns it back on even if
     * clearing throws.
     */
    private void clearOutputSafely() {
        outputView.getSourceViewer().setRedraw(false);
        try {
            clearOutput();
        } finally {
            outputView.getSourceViewer().setRedraw(true);
        }
    }

    /**
     * Empties the content, the text and the stored lines, so all three agree on an empty view.
     */
    private void clearOutput() {
        outputView.clearContent();
        outputView.setText("");
        outputView.setLines(Collections.emptyList());
    }

    private OutputView createOutputView(Composite parent) {
        OutputView outputView = new OutputView(parent, SWT.NONE);
        outputView.setLayoutData(GridDataBuilder.create().size(4, 4).grab(true, true).build());
        outputView.setLineNumbersVisible(false);
        outputView.setFoldingEnabled(false);

        Menu contextMenu = outputView.getContextMenu();
        contextMenu.addMenuListener(new OutputMenuListener(this, contextMenu));

        return outputView;
    }

    private ShortcutTable createKeyBindings() {
        ShortcutTable bindings = new ShortcutTable();
        // ESC interrupts only a running script; an idle shell keeps its variables and functions.
        bindings.whenKey(SWT.ESC).bindRunnable(() -> {
            // With no shell, or a shell that is not busy, ESC does nothing.
            if (host.shell != null && host.isBusy()) {
                host.shell.interrupt();
            }
        });
        bindings.whenCommand(ShortcutCommand.INTELLISHELL_CLEAR_RESULT_VIEW)
                .bindRunnable(this::clearOutputView);

        return bindings;
    }

    //// Presentation

    public void setRestartEnabled(boolean enabled) {
        // The dispose check keeps late calls after the toolbar is gone from touching a disposed
        // item.
        if (!DisplayUtils.isDisposed(restartItem)) {
            restartItem.setEnabled(enabled);
        }
    }


    //// Editor notices

    private void showNotification(NoticeKind kind) {
        // Despite the overloaded name, this one-argument form hides the notice, and all the hide
        // helpers below rely on it.
        output.hideNotice(kind);
    }

    private boolean isNotificationShown(NoticeKind kind) {
        return output.isNoticeShown(kind);
    }

    /**
     * canHide is false for the truncation, terminated and interrupt notices and true only for the
     * SSH replica warning.
     */
    private void showNotification(NoticeKind kind, String message, boolean canHide) {
        output.showNotice(kind, message, canHide);
    }

    private void handleStudioAction(String action) {
        // Only the restart-shell action is handled, which is the link target in both the
        // terminated and the interrupt notices; any other action is ignored.
        if ("restart-shell".equals(action)) {
            clearShellNotices();

            host.restartShell();
        }
    }

    private void showTruncatedNotice() {
        // The 64000 figure is message text only; whether lines were truncated is decided by
        // OutputView.appendLines.
        showNotification(SHELL_LINES_TRUNCATED,
                "Some output lines with more than 64000 characters have been truncated in the text output.",
                false);
    }

    private void hideTruncatedNotice() {
        showNotification(SHELL_LINES_TRUNCATED);
    }

    private boolean isTruncatedNoticeShown() {
        return isNotificationShown(SHELL_LINES_TRUNCATED);
    }

    private void hideFrozenNotice() {
        showNotification(SHELL_PROCESS_SEEMS_FROZEN);
    }

    private boolean isFrozenNoticeShown() {
        return isNotificationShown(SHELL_PROCESS_SEEMS_FROZEN);
    }

    private void showTerminatedNotice() {
        showNotification(SHELL_PROCESS_HAS_TERMINATED,
                "The MongoDB Shell has terminated. " +
                        "<a href=\"studio3t-action://restart-shell\">Click here</a> " +
                        "to restart it.",
                false);
    }

    private void hideTerminatedNotice() {
        showNotification(SHELL_PROCESS_HAS_TERMINATED);
    }

    private void showInterruptNotice() {
        showNotification(SHELL_INTERRUPT_REQUESTED,
                "<a href=\"studio3t-action://restart-shell\">Click here</a> " +
                        "to restart the shell.",
                false);
    }

    private boolean isInterruptNoticeShown() {
        return isNotificationShown(SHELL_INTERRUPT_REQUESTED);
    }

    private void hideInterruptNotice() {
        showNotification(SHELL_INTERRUPT_REQUESTED);
    }

    private void hideSshReplicaNotice() {
        showNotification(SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH);
    }

    /**
     * Hides four notice kinds but not the truncation notice, so callers that reset it as well call
     * hideTruncatedNotice separately.
     */
    private void clearShellNotices() {
        hideFrozenNotice();
        hideTerminatedNotice();
        hideInterruptNotice();
        hideSshReplicaNotice();
    }

    /**
     * Key combinations are formatted each time the banner is built, so it shows the bindings
     * current at shell start.
     */
    private String buildWelcomeText() {
        return "" +
                "// ============================ INTELLISHELL ================================\n" +
                "// Commands and scripts will be run on your configured MongoDB Shell.\n" +
                "// All executed commands and scripts share one shell environment, including\n" +
                "// declared functions and variables, until the shell is restarted.\n" +
                "// \n" +
                "// On top, IntelliShell adds some powerful tools to the regular shell:\n" +
                "//   - " + ShortcutCommand.INTELLISHELL_RUN_SCRIPT.formatFirstKeyCombination() +
                " runs the entire script\n" +
                "//   - " + ShortcutCommand.INTELLISHELL_RUN_STATEMENT_AT_CURSOR
                .formatFirstKeyCombination() + " runs the statement at the current cursor position\n" +
                "//   - " + ShortcutCommand.INTELLISHELL_RUN_SELECTION.formatFirstKeyCombination() +
                " runs the current selection\n" +
                "//   - " + ShortcutCommand.INTELLISHELL_RUN_SELECTION_OR_SCRIPT
                .formatFirstKeyCombination() + " run the current selection, or the entire script\n" +
                "//     if nothing is selected\n" +
                "//   - " + ShortcutCommand.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR
                .formatFirstKeyCombination() + " runs the current selection, or the statement at the\n" +
                "//     current cursor position if nothing is selected\n" +
                "//   - ESC offers you to restart the shell should you want to cancel the\n" +
                "//     execution of the current command or script\n" +
                "//   - \"cls\" clears the raw shell output tab\n" +
                "//   - Run Shell Queries via " + AppInfo.getProductName() + " for full access to query results\n" +
                "// --------------------------------------------------------------------------\n";
    }

    /**
     * The welcome section is set before appending, so the banner goes into its own section ahead
     * of the output section.
     */
    private void showWelcomeMessage() {
        OutputView tab = getOutputView();
        if (tab == null) {
            return;
        }

        String welcomeText = buildWelcomeText();
        tab.setSection("welcome");
        tab.appendText(welcomeText, false);
    }

    /**
     * A newline is written raw to separate the banner from the host's last output text, which goes
     * into the output section.
     */
    private void showOutput(ShellOutput lastOutput) {
        OutputView tab = getOutputView();
        if (tab == null) {
            return;
        }

        tab.setSection("output");
        tab.appendRaw("\n");
        tab.appendText(lastOutput.getText(), false);
    }

    private void restoreTextCursor() {
        outputView.getSourceViewer().getTextWidget().setCursor(this.textCursor);
    }

    /**
     * Does nothing if the tab item cannot be found; otherwise the folder is re-laid out so the tab
     * width fits the new title.
     */
    private void setTabTitle(String title) {
        CTabItem tabItem = DisplayUtils.findTabItem(this);
        if (tabItem != null) {
            tabItem.setText(title);
            tabItem.getParent().layout(true, true);
        }
    }

    private void showRunningTitle() {
        setTabTitle("Raw shell output - Running");
    }

    private void showIdleTitle() {
        setTabTitle("Raw shell output");
    }

    //// OutputViewListener

    @Override
    public void clearOutputView() {
        clearOutputSafely();
    }

    @Override
    public void clearNotices() {
        clearShellNotices();
    }

    /**
     * The output is cleared before the flag reset and the welcome text, so the banner is the first
     * text and the next batch counts as the first one.
     */
    @Override
    public void onShellStarting() {
        showIdleTitle();

        clearShellNotices();
        hideTruncatedNotice();

        clearOutputSafely();
        hasAppendedOutput = false;

        showWelcomeMessage();
        showOutput(host.getLastOutput());
    }

    @Override
    public void showSshReplicaWarning() {
        // A null host also shows the warning; otherwise it is shown only when the host does not
        // suppress it, and it is the only notice the user can hide.
        if (host == null || !host.isSshWarningSuppressed()) {
            showNotification(SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH,
                    "Connections to replica sets using SSH tunnelling are not fully supported by " +
                            "the MongoDB Shell. Some of the replica set features like \"read " +
                            "preference\" and \"read preference tag sets\" are only available " +
                            "with direct connections.",
                    true);
        }
    }

    @Override
    public void onShellTerminated() {
        this.hasAppendedOutput = false;

        // The terminated notice appears only for an unexpected exit, not one caused by a restart
        // or a stop request.
        if (!host.isRestarting() && !host.isStopRequested()) {
            showTerminatedNotice();
        }
    }

    @Override
    public void onShellInterrupted() {
        // Unlike clearNotices, this also hides the truncation notice before the host is marked as
        // interrupted.
        clearShellNotices();
        hideTruncatedNotice();

        host.markInterrupted();

        showRunningTitle();
    }

    @Override
    public void onShellIdle() {
        // The flag is reset on every idle callback, while the notices are cleared only when the
        // host reports pending work.
        host.markIdle();

        showIdleTitle();
        this.hasAppendedOutput = false;

        if (!host.hasPendingWork()) {
            return;
        }

        clearShellNotices();
    }

    @Override
    public void appendOutput(List lines) {
        // A null batch is ignored and changes neither the notices nor the append flag.
        if (lines == null) {
            return;
        }

        if (isFrozenNoticeShown()) {
            hideFrozenNotice();
        }
        // The truncation notice is shown only if this batch was truncated and the notice is not
        // already visible, so repeated truncations do not show it again.
        if (appendLines(lines) && !isTruncatedNoticeShown()) {
            showTruncatedNotice();
        }
    }

    @Override
    public OutputView getOutputView() {
        return outputView;
    }
}
