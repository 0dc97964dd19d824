package t3.eldanex.gui.intellishell;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.history.HistoryEntry;
import t3.eldanex.gui.notices.NoticeKind;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.shell.session.model.SessionModel;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.DisplayUtils;
import t3.utils.text.viewer.ViewerSettings;
import t3.utils.ui.NavigationHandler;

/**
 * The frame of a shell panel: a tool bar (Run, Save with its menu, and the subclass's items), the
 * notices, and the editor the subclass builds in {@link #createControl}, with the key bindings of
 * {@link #registerKeyBindings}, content assist, context menu items, saving to a file and the
 * panel's part of the saved state.
 */
abstract class BasePanel extends Composite {

    private final ShellController controller;
    private final ShellPanel notices;
    private final Composite body;
    private ToolItem runItem;
    private ViewerSettings editor;
    private Suggestions suggestions;
    private String pendingContent;

    /**
     * @param withToolBar Whether the panel has a tool bar.
     */
    BasePanel(Composite parent, ShellController controller, boolean withToolBar, int style) {
        super(parent, style);
        this.controller = controller;
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        if (withToolBar) {
            createToolBar();
        }
        notices = new ShellPanel(this, SWT.NONE);
        notices.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        notices.addActionListener(this::onActionLink);
        body = new Composite(this, SWT.NONE);
        body.setLayout(new org.eclipse.swt.layout.FillLayout());
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        addDisposeListener(e -> onDispose());
    }

    private void createToolBar() {
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run");
        configureRunItem(runItem);
        ToolItem saveItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        saveItem.setText("Save");
        configureSaveItem(saveItem);
        Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
        MenuItem full = new MenuItem(saveMenu, SWT.PUSH);
        full.addListener(SWT.Selection, e -> saveWholeContent());
        MenuItem promptOnly = new MenuItem(saveMenu, SWT.PUSH);
        promptOnly.addListener(SWT.Selection, e -> savePromptContent());
        configureSaveMenuItems(full, promptOnly);
        saveItem.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.ARROW) {
                DisplayUtils.showMenuBelow(saveItem, saveMenu);
            } else {
                saveWholeContent();
            }
        });
        ToolItem optional = new ToolItem(toolBar, SWT.PUSH);
        configureOptionalItem(optional);
        if (optional.getText().isEmpty() && optional.getImage() == null) {
            optional.dispose();
        }
        configureToolBar(toolBar);
        getExtraToolBarItems(toolBar);
    }

    /** Builds the editor, its key bindings, content assist and runner. */
    void initEditor() {
        editor = createControl(body);
        ShortcutTable table = new ShortcutTable();
        registerKeyBindings(table);
        if (editor instanceof ShellEditor) {
            ShellEditor shellEditor = (ShellEditor) editor;
            shellEditor.setRunner(this::execute);
            shellEditor.getViewer().prependVerifyKeyListener(e -> {
                if (e.doit && table.runFor(e.keyCode, e.stateMask)) {
                    e.doit = false;
                } else {
                    configureEditor();
                }
            });
            shellEditor.getViewer().getTextWidget().addListener(SWT.FocusOut, e -> onFocusLost());
            suggestions = new Suggestions(controller.createCompletions());
            suggestions.install(shellEditor.getViewer());
        }
        body.layout(true, true);
    }

    /** Starts the panel: it takes the shell's output, and its state is kept with the session. */
    void initialize() {
        controller.attach((OutputViewListener) this);
        if (this instanceof NavigationHandler) {
            ((NavigationHandler) this).initStateTracking();
        }
    }

    /** Runs a command of the prompt, kept first in the history. */
    private void execute(String command) {
        updateCurrentHistoryEntry();
        HistoryStore.getInstance().add(command);
        controller.run(command);
        refreshRunState();
        configureEditor();
    }

    /** The prompt takes input unless a command runs. */
    void configureEditor() {
        if (editor instanceof ShellEditor) {
            ((ShellEditor) editor).setEditable(!isRunning());
        }
    }

    ViewerSettings getEditor() {
        return editor;
    }

    ShellController getController() {
        return controller;
    }

    boolean isRunning() {
        return controller.isRunning();
    }

    void refreshRunState() {
        if (!DisplayUtils.isDisposed(runItem)) {
            runItem.setEnabled(!isRunning());
        }
    }

    /** Drops what was waiting for the prompt; the run has been stopped. */
    void stopExecution() {
        pendingContent = null;
        refreshRunState();
    }

    /** Shows or hides the content assist's proposals. */
    public void setSuggestionsVisible(boolean visible) {
        if (suggestions != null) {
            suggestions.setVisible(visible);
        }
    }

    /** Readies the prompt for a text put into it. */
    void prepareInsert() {
        setSuggestionsVisible(false);
        if (editor instanceof ShellEditor) {
            ((ShellEditor) editor).setInputEnabled(true);
        }
    }

    void setPendingContent(String content) {
        pendingContent = content;
    }

    /** The prompt text waiting to be put back; taken once. */
    String takePendingInput() {
        String content = pendingContent;
        pendingContent = null;
        return content;
    }

    /** Takes the panel's part of a saved state back, and starts the panel. */
    void restoreFrom(ShellState state) {
        controller.attach((OutputViewListener) this);
    }

    /** Puts the panel's part of the state: the session it works on. */
    void fillState(ShellState state) {
        state.put("session", getSessionModel().getTitle());
    }

    void clearOutput() {
        if (editor instanceof ShellEditor) {
            ((ShellEditor) editor).clearOutput();
        }
    }

    void clearInput() {
        if (editor instanceof ShellEditor) {
            ((ShellEditor) editor).resetInput();
        }
    }

    /** Readies the editor for the output shown next. */
    void prepareOutput() {
        if (editor instanceof ShellEditor) {
            ((ShellEditor) editor).setStyle("output");
        }
    }

    /** Lets go of the shell and of the saved state. */
    void releaseResources() {
        controller.detach((OutputViewListener) this);
        if (suggestions != null) {
            suggestions.uninstall();
            suggestions.completions.close();
        }
        if (this instanceof NavigationHandler) {
            ((NavigationHandler) this).widgetDisposed();
        }
    }

    /** Writes the text to the file; a failure is shown. */
    boolean saveToFile(File file, String text) {
        try {
            Files.writeString(file.toPath(), text);
            return true;
        } catch (IOException e) {
            ErrorDialogs.showError(getShell(), getSaveDialogTitle(), "The file cannot be saved: " + e.getMessage());
            return false;
        }
    }

    void showNotice(NoticeKind kind, String message) {
        showNotice(kind, message, false);
    }

    void showNotice(NoticeKind kind, String message, boolean canHide) {
        notices.showNotice(kind, message, canHide);
    }

    void hideNotice(NoticeKind kind) {
        notices.hideNotice(kind);
    }

    boolean isNoticeShown(NoticeKind kind) {
        return notices.isNoticeShown(kind);
    }

    /** Binds the panel's keys; Ctrl+Space shows the completions. */
    void registerKeyBindings(ShortcutTable table) {
        table.whenKeys(SWT.MOD1, ' ').bindRunnable(() -> setSuggestionsVisible(true));
    }

    /** The editor has lost the focus: the state is saved again. */
    public void onFocusLost() {
        if (this instanceof NavigationHandler && !isDisposed()) {
            ((NavigationHandler) this).fireStateChanged();
        }
    }

    /** Adds Cut, Copy, Paste and Select All of the editor's text. */
    void addEditItems(Menu menu) {
        if (!(editor instanceof ShellEditor)) {
            return;
        }
        org.eclipse.swt.custom.StyledText text = ((ShellEditor) editor).getViewer().getTextWidget();
        addItem(menu, "Cut", text::cut);
        addItem(menu, "Copy", text::copy);
        addItem(menu, "Paste", text::paste);
        addItem(menu, "Select All", text::selectAll);
    }

    /** Adds Save Script as Saved Query..., which keeps the prompt's script under a name asked for. */
    void addExtraEditItems(Menu menu) {
        addItem(menu, "Save Script as Saved Query...", () -> {
            SharedShellItem current = getController().getSharingState().getItem();
            InputDialog dialog = new InputDialog(getShell(), "Save Script", "Name of the saved script:",
                    current != null ? current.getName() : "", name -> name.isBlank() ? "Please enter a name." : null);
            if (dialog.open() == Window.OK) {
                SharedShellItem item = new SharedShellItem(getCurrentInput(), Instant.now());
                item.setName(dialog.getValue().strip());
                ScriptStore.getInstance().save(item);
                getController().getSharingState().setItem(item);
            }
        });
    }

    /** Adds Clear output and the save items. */
    void addCommonItems(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        addItem(menu, "Clear output", this::clearOutput);
        addItem(menu, getSaveDialogTitle(), this::saveWholeContent);
        addItem(menu, getPromptSaveDialogTitle(), this::savePromptContent);
    }

    private static void addItem(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    protected void onDispose() {
    }

    protected void onActionLink(String href) {
    }

    protected abstract String getCurrentInput();

    protected abstract IRegion getSelectionRegion();

    protected abstract SessionModel getSessionModel();

    protected abstract boolean saveWholeContent();

    protected abstract String getSaveDialogTitle();

    protected abstract boolean savePromptContent();

    protected abstract String getPromptSaveDialogTitle();

    protected abstract void configureToolBar(ToolBar toolBar);

    protected abstract void configureSaveItem(ToolItem item);

    protected abstract void configureSaveMenuItems(MenuItem full, MenuItem promptOnly);

    protected abstract void configureOptionalItem(ToolItem item);

    abstract void onStateChanged(String text);

    protected abstract void configureRunItem(ToolItem item);

    protected abstract List getExtraToolBarItems(ToolBar toolBar);

    protected abstract void updateCurrentHistoryEntry();

    public abstract void onHistorySelected(HistoryEntry entry);

    protected abstract ViewerSettings createControl(Composite parent);

    /** The content assist of the prompt, which can be shown and hidden. */
    private static final class Suggestions extends ContentAssistant {

        final ShellCompletions completions;

        Suggestions(ShellCompletions completions) {
            this.completions = completions;
            setContentAssistProcessor(completions, IDocument.DEFAULT_CONTENT_TYPE);
        }

        void setVisible(boolean visible) {
            if (visible) {
                showPossibleCompletions();
            } else {
                hide();
            }
        }
    }
}
