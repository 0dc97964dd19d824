/*
 * Builds the AI helper's chat window and handles its flow. The constructor lays out the toolbar,
 * the hidden tab picker, the scrolling answer list, the prompt box and the button row. It also
 * subscribes to tab-folder selection and reconnect events, and removes those subscriptions on
 * dispose. send builds the context text on the UI thread, asks the model on a worker thread, and
 * posts the answer back with asyncExec. applyToActiveTab reparses the last answer for its first
 * non-chart code block and routes it by kind to the matching tab type.
 */
package t3.eldanex.gui.chatGPT.context;

import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import org.bson.Document;
import org.bson.json.JsonParseException;

import eldanex.gui.CollectionTab;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.utils.query.command.AggregateQuery;
import t3.eldanex.gui.chatGPT.AiClient;
import t3.eldanex.gui.chatGPT.response.rendering.MarkdownRenderer;
import t3.eldanex.gui.intellishell.IntelliShellPanel;
import t3.mcp.targets.ConnectionRegistry;
import t3.mcp.targets.McpTarget;
import t3.utils.NamedThread;
import t3.utils.connman.ConnectionManager;
import t3.utils.events.ConnectionEventListener;
import t3.utils.swt.GridDataBuilder;

/**
 * The AI helper: a chat with the model service of the settings. The "Context (N)" toolbar opens
 * the picker of the main window's open tabs to attach to the prompt; the selected tab is always
 * the active one, and the attached tabs are bound again after a reconnect. An answer is shown
 * from its Markdown, its chart blocks as charts; Apply puts the last answer's query into the
 * active tab (a find filter into a collection tab's query bar, a pipeline into an aggregation
 * editor, a script into IntelliShell), or says why it can't.
 */
public class ChatPanel extends Composite {
    /**
     * Group 1 is the fence's language word, which may be empty; group 2 is the body between the
     * fence lines. DOTALL lets the body span lines, and the lazy match stops each block at its
     * first closing fence. For example, ```json, then {"a":1}, then ``` gives "json" and {"a":1}.
     */
    private static final Pattern CODE_BLOCK = Pattern.compile("```(\\w*)\\n(.*?)\\n```", Pattern.DOTALL);

    final PromptInput input;
    /**
     * Holds which tabs are attached and which one is active; buildContext and applyToActiveTab
     * both read the active target from it.
     */
    final ContextSelection selection;
    private final ContextToolbar toolbar;
    private final PickerHost picker;
    private final Composite answers;
    private final ScrolledComposite scroll;
    private final Label status;
    /**
     * Null until the first answer is shown; Apply always works on the most recent answer.
     */
    private String lastAnswer;

    public ChatPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        picker = new PickerHost(this);
        // Lock changes are ignored here; the toggle callback opens or closes the picker.
        toolbar = new ContextToolbar(this, locked -> { }, this::togglePicker);
        // The toolbar is created after the picker, so moving it above puts it first in the
        // one-column grid.
        toolbar.moveAbove(picker);
        picker.setLayout(new GridLayout(1, false));
        picker.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        ((GridData) picker.getLayoutData()).exclude = true;
        picker.setVisible(false);
        picker.onExpand = this::showPicker;
        // Collapse undoes what showPicker did: hide, exclude from layout, then lay out again so
        // the answer area takes back the space.
        picker.onCollapse = () -> {
            picker.setVisible(false);
            ((GridData) picker.getLayoutData()).exclude = true;
            layout(true, true);
        };
        // Every selection change refreshes the toolbar's context count.
        selection = new ContextSelection(picker, item -> showContextCount());

        scroll = new ScrolledComposite(this, SWT.V_SCROLL | SWT.BORDER);
        scroll.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        answers = new Composite(scroll, SWT.NONE);
        answers.setLayout(new GridLayout(1, false));
        scroll.setContent(answers);
        // Refits on resize because wrapped labels change height when the width changes.
        scroll.addListener(SWT.Resize, e -> fitAnswers());

        input = new PromptInput(new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP));
        input.text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 60).build());
        // Enter sends the prompt and Shift+Enter types a newline; setting doit to false stops
        // Enter from also inserting a line break.
        input.text.addListener(SWT.KeyDown, e -> {
            if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.SHIFT) == 0) {
                e.doit = false;
                send();
            }
        });
        // Keys pressed while the picker has focus go to a KeyForwarder built on this panel;
        // PromptInput's handler is what types them into the prompt box.
        picker.addKeyListener(new KeyForwarder(this));
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(3, false));
        buttons.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        status = new Label(buttons, SWT.WRAP);
        // The width hint keeps a long status message wrapping inside the row instead of pushing
        // the buttons out.
        status.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(200, SWT.DEFAULT).build());
        button(buttons, "Apply to Tab", this::applyToActiveTab);
        button(buttons, "Send", this::send);

        CTabFolder folder = ConnectionRegistry.getInstance().getFolder();
        // With no folder there is no tracking, and the active target is set only by the initial
        // call below.
        if (folder != null) {
            Listener track = e -> trackActiveTab();
            folder.addListener(SWT.Selection, track);
            addDisposeListener(e -> {
                // The folder may be disposed before this panel; removing a listener from a
                // disposed widget would throw.
                if (!folder.isDisposed()) {
                    folder.removeListener(SWT.Selection, track);
                }
            });
        }
        // Reconnect events may arrive off the UI thread, so the rebind is posted to the display;
        // the panel may be closed by the time it runs.
        ConnectionEventListener reconnect = () -> getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                selection.refresh();
            }
        });
        ConnectionManager.getInstance().addListener(reconnect);
        addDisposeListener(e -> ConnectionManager.getInstance().removeListener(reconnect));
        // Picks up the tab that is already selected, since no Selection event fires for it.
        trackActiveTab();
    }

    /** Opens the AI helper in a window of its own beside the main window. */
    public static ChatPanel open(Shell parent) {
        // A child shell of the main window, so it stays tied to it; the panel fills it through
        // FillLayout.
        Shell window = new Shell(parent, SWT.SHELL_TRIM);
        window.setText("AI Helper");
        window.setLayout(new org.eclipse.swt.layout.FillLayout());
        ChatPanel panel = new ChatPanel(window);
        window.setSize(520, 700);
        window.open();
        return panel;
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    private void showContextCount() {
        // The toolbar is given the visible items, which is where its "Context (N)" count comes
        // from.
        toolbar.setItems(selection.getVisibleItems());
    }

    private void trackActiveTab() {
        McpTarget active = ConnectionRegistry.getInstance().getSelectedTarget();
        // With no selected target, the previous active target is kept rather than cleared.
        if (active != null) {
            selection.setActiveTargetWithSource(active, SelectionSource.WORKSPACE_TRACKING);
        }
    }

    void togglePicker() {
        // The flag is flipped before the handler runs, so the handler sees the new state.
        picker.expanded = !picker.expanded;
        toolbar.setContextSelected(picker.expanded);
        new SelectionHandler(picker).widgetSelected(null);
    }

    /** Lists the open tabs, each with a check box that attaches it to the prompt or takes it off. */
    private void showPicker() {
        // The list is rebuilt from scratch on every expand, so tabs opened or closed since the
        // last time show up correctly.
        for (Control child : picker.getChildren()) {
            child.dispose();
        }
        List<McpTarget> targets = ConnectionRegistry.getInstance().getTargets();
        if (targets.isEmpty()) {
            new Label(picker, SWT.NONE).setText("No open tabs");
        }
        for (McpTarget target : targets) {
            Button check = new Button(picker, SWT.CHECK);
            // A fresh item is made for each tab; ContextItem compares by target id, so it still
            // matches an item that was attached earlier.
            ContextItem item = ContextItem.fromTarget(target);
            check.setText(target.getDisplayName() + " (" + target.getScope() + ")");
            check.setSelection(selection.isAttached(item));
            check.setData(target);
            check.addListener(SWT.Selection, e -> {
                if (check.getSelection()) {
                    selection.addItem(item);
                } else {
                    selection.removeItem(item);
                }
            });
        }
        picker.setVisible(true);
        ((GridData) picker.getLayoutData()).exclude = false;
        layout(true, true);
    }

    /** The context text sent with the prompt: a line for each tab in the context. */
    String buildContext() {
        // The preamble asks for the same ```json and ```chart blocks that applyToActiveTab and
        // MarkdownRenderer look for.
        StringBuilder context = new StringBuilder(
                "You help with MongoDB. Answer in Markdown; give a find filter as a ```json block, a chart as a ```chart "
                        + "block {\"type\": \"pie\"|\"bar\"|\"horizontalBar\"|\"stackedBar\", \"title\": ..., \"data\": "
                        + "[{\"label\": ..., \"value\": ...}]}.\nContext:\n");
        McpTarget active = selection.getActiveMcpTarget();
        for (ContextItem item : selection.getVisibleItems()) {
            context.append("- ").append(item.getKind()).append(" tab \"").append(item.displayName()).append("\": ")
                    .append(item.getScope());
            // The active tab is matched by id. Only a collection tab adds its query, so its line
            // reads like - <kind> tab "<name>": <scope> (active, query <text>).
            if (active != null && active.getId().equals(item.getId())) {
                context.append(" (active");
                if (ConnectionRegistry.getInstance().findTab(item.getId()) instanceof CollectionTab tab) {
                    context.append(", query ").append(tab.getQueryText());
                }
                context.append(')');
            }
            context.append('\n');
        }
        return context.toString();
    }

    /** Sends the prompt with its context; the answer is shown when it comes. */
    void send() {
        String prompt = input.text.getText().trim();
        // A blank prompt does nothing: no request is made and the status is left unchanged.
        if (prompt.isEmpty()) {
            return;
        }
        // Built here on the UI thread because it reads widgets and the registry, which the worker
        // thread must not touch.
        String context = buildContext();
        setStatus("Asking...");
        new NamedThread(() -> {
            String answer;
            try {
                answer = AiClient.ask(context, prompt);
            } catch (Exception e) {
                // On failure the prompt text stays in the box so it can be sent again; only the
                // status line shows the error.
                Logger.info(e, "The AI helper got no answer");
                answer = null;
                String message = "No answer: " + e.getMessage();
                getDisplay().asyncExec(() -> {
                    if (!isDisposed()) {
                        setStatus(message);
                    }
                });
            }
            if (answer != null) {
                String shown = answer;
                // Both outcomes go back through asyncExec with a disposed check, because the
                // window may close while the request is still running.
                getDisplay().asyncExec(() -> {
                    if (!isDisposed()) {
                        showAnswer(prompt, shown);
                    }
                });
            }
        }, "AI helper").start();
    }

    void showAnswer(String prompt, String answer) {
        // Recorded first, so Apply acts on this answer even if rendering it fails later.
        lastAnswer = answer;
        input.text.setText("");
        setStatus("");
        Label question = new Label(answers, SWT.WRAP);
        question.setText("> " + prompt);
        question.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        // The question label and the rendered answer are appended below the earlier ones, so the
        // list keeps the whole conversation.
        MarkdownRenderer.create(answers).render(answer);
        fitAnswers();
    }

    private void fitAnswers() {
        // The height is computed at the current client width so that wrapped text gets its full
        // height in the scroll range.
        int width = scroll.getClientArea().width;
        scroll.setMinSize(answers.computeSize(width, SWT.DEFAULT));
        answers.layout(true, true);
    }

    /** Puts the last answer's query into the active tab, or says why it can't. */
    void applyToActiveTab() {
        String code = null;
        // A null last answer is matched as an empty string, which finds no block and falls through
        // to the "no query" message.
        Matcher block = CODE_BLOCK.matcher(lastAnswer == null ? "" : lastAnswer);
        // Stops at the first block that is not a chart, so the matcher's groups still describe the
        // chosen block when the kind is decided below.
        while (code == null && block.find()) {
            // a chart block is no query
            code = block.group(1).equals("chart") ? null : block.group(2).trim();
        }
        if (code == null) {
            setStatus("The answer holds no query to apply.");
            return;
        }
        // a block fenced as a script language is a script, whatever it starts with
        QueryKind kind = block.group(1).matches("javascript|js") ? QueryKind.SCRIPT
                : code.startsWith("[") ? QueryKind.AGGREGATION
                : code.startsWith("{") ? QueryKind.FIND_QUERY : QueryKind.SCRIPT;
        McpTarget target = selection.getActiveMcpTarget();
        // With no active target the tab is null, so every branch below fails and the mismatch
        // message explains why.
        Control tab = target == null ? null : ConnectionRegistry.getInstance().findTab(target.getId());
        if (kind == QueryKind.FIND_QUERY && tab instanceof CollectionTab collection) {
            collection.setFilter(code);
            // The filter is set first and then the query runs from its start, so the results
            // reflect the new filter.
            collection.runFromStart();
            setStatus("Applied to " + target.getDisplayName());
        } else if (kind == QueryKind.AGGREGATION && tab instanceof AggregationEditor editor) {
            AggregateQuery query = AggregateQuery.create(editor.getDatabaseName(), editor.getCollectionName());
            try {
                // A bare array can't be parsed as a document, so it is wrapped as {"p": ...} and
                // read back as a list. Bad JSON throws JsonParseException, and an element that
                // isn't a document throws ClassCastException.
                query.getPipeline().addAll(Document.parse("{\"p\": " + code + "}").getList("p", Document.class));
            } catch (JsonParseException | ClassCastException e) {
                setStatus("The answer's pipeline can't be read: " + e.getMessage());
                return;
            }
            editor.loadQuery(null, query);
            setStatus("Applied to " + target.getDisplayName());
        } else if (kind == QueryKind.SCRIPT && tab instanceof IntelliShellPanel shell) {
            shell.getEditor().setScript(code, true);
            setStatus("Applied to " + target.getDisplayName());
        } else {
            // Covers both a kind that doesn't fit the active tab's type and having no active tab
            // at all.
            setStatus(ApplyErrorMessages.buildMismatchMessage(target, kind));
        }
    }

    private void setStatus(String text) {
        status.setText(text);
        // Lays the panel out again because new text can change the wrapped label's height.
        layout(true, true);
    }

    /** The status line. */
    String getStatus() {
        return status.getText();
    }

    /** The prompt box; its key handler takes the keys forwarded from the picker. */
    static final class PromptInput {
        final Text text;

        PromptInput(Text text) {
            this.text = text;
        }

        /** Types a forwarded key's character into the prompt and gives it the focus. */
        Consumer<KeyEvent> getKeyHandler() {
            return e -> {
                // Only printable characters, those at or above space, are typed; control keys such
                // as Tab and Backspace arrive below space and are dropped.
                if (e.character >= ' ' && !text.isDisposed()) {
                    text.insert(String.valueOf(e.character));
                    text.setFocus();
                }
            };
        }
    }
}
