/*
 * Drives the chat panel end to end in SWT on one Display against MongoStandIn and
 * ModelServiceStandIn. The first test points the AI settings at the model service, seeds two
 * items, opens a window and a collection tab, attaches the tab through the picker, sends a prompt,
 * waits for the text and chart widgets and applies the answer's filter. The second feeds answers
 * through showAnswer to an aggregation editor and checks how unreadable pipelines and scripts are
 * refused. waitFor pumps the event loop and find walks the widget tree, and every check on the
 * panel relies on both.
 */
package t3.eldanex.gui.chatGPT.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.AppWindow;
import eldanex.gui.CollectionTab;
import eldanex.gui.DialogPolls;
import stubs.ai.ModelServiceStandIn;
import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.aihelper.AiProvider;
import t3.utils.tree.CollectionTarget;
import t3.utils.gui.fx.chart.embed.swt.FxChartCanvas;
import t3.utils.preferences.ai.AiSettings;
import t3.utils.prefs.Preferences;

/**
 * The AI helper on the model-service stand-in: a collection tab attached as context, a prompt
 * answered with Markdown and a chart, the answer's filter applied to the tab's query. The
 * collection tab's licence gate refuses without a licence, so the tab is opened as the launcher
 * opens it once the gate lets it through.
 */
class ChatPanelTest {
    /** A home of each test's own, so no test's window restores the session (and servers) of another. */
    @TempDir
    Path home;
    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void promptWithATabAsContextIsAnsweredWithMarkdownAndAChartAndItsFilterApplied() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn mongo = new MongoStandIn(0); ModelServiceStandIn models = new ModelServiceStandIn(0)) {
            AiSettings settings = AiSettings.getInstance();
            // Sends the provider's requests to the local model service's base URL.
            Preferences.getInstance().setProperty("aiHelper.baseUrl.OPENAI", models.getBaseUrl());
            settings.setProvider(AiProvider.OPENAI);
            settings.setApiKey(AiProvider.OPENAI, "sk-test");
            settings.setModel("gpt-4o");
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(mongo.getUri());
            Connection connection = ConnectionManager.getInstance().connect(info);
            // Prices 2 and 5, so the later filter price > 3 keeps only _id 2 and the status drops
            // from 2 documents to 1.
            connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                    new Document("_id", 1).append("price", 2), new Document("_id", 2).append("price", 5)));
            AppWindow window = new AppWindow(display);
            window.open();
            try {
                CollectionTab tab = TabFactory.create(window.getActiveCollection(), "shop", "items", connection);
                ChatPanel chat = ChatPanel.open(AppWindow.getShell());

                // the selected tab is the active one; the picker attaches it too
                chat.togglePicker();
                // The picker's tab check box is the first Button with data set. Selection is fired
                // by hand because setSelection alone sends no event to listeners.
                Button check = find(chat, Button.class).stream().filter(b -> b.getData() != null).findFirst().orElseThrow();
                check.setSelection(true);
                check.notifyListeners(SWT_SELECTION, new Event());
                // The selection shows one item, and the built context names the tab as active
                // along with its query.
                assertEquals(1, chat.selection.getVisibleItems().size());
                assertTrue(chat.buildContext().contains("COLLECTION_VIEWER tab \"items\": shop.items (active, query "),
                        chat.buildContext());

                // The answer checked below echoes the prompt after "Answer to: " and lists the
                // attached tab as a bullet.
                chat.input.text.setText("items with price > 3 as a bar chart of cheap: 1, dear: 1");
                chat.send();
                // send returns before the answer arrives, so events are pumped until both a text
                // widget and a chart canvas exist, or until ten seconds pass.
                waitFor(display, () -> !find(chat, StyledText.class).isEmpty() && !find(chat, FxChartCanvas.class).isEmpty());
                String answer = find(chat, StyledText.class).get(0).getText();
                assertTrue(answer.startsWith("Answer to: items with price > 3"), answer);
                assertTrue(answer.contains("\u2022 COLLECTION_VIEWER tab \"items\""), answer);
                assertEquals(1, find(chat, FxChartCanvas.class).size());

                // the tab has shown its documents; Apply runs the filter as Run does
                DialogPolls.waitFor(() -> tab.getStatus().startsWith("Documents"));
                assertEquals("Documents 1 to 2 of 2", tab.getStatus());
                chat.applyToActiveTab();
                // The filter's 3 appears as 3.0 once written into the query text.
                assertEquals("db.getCollection(\"items\").find({\"price\":{\"$gt\":3.0}})", tab.getQueryText());
                assertEquals("Applied to items", chat.getStatus());
                // Applying starts a reload, and waiting for it to end keeps the old status from
                // being read.
                DialogPolls.waitFor(() -> !tab.isLoading());
                assertEquals("Documents 1 to 1 of 1", tab.getStatus());
                chat.getShell().close();
            } finally {
                // Runs even when an assertion fails, closing the shell that holds the tab before
                // disconnecting.
                window.getActiveTab().getShell().close();
                ConnectionManager.getInstance().disconnect(connection);
            }
        }
    }

    @Test
    void pipelineThatCannotBeReadIsRefusedAndAScriptFenceIsAScript() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn mongo = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(mongo.getUri());
            Connection connection = ConnectionManager.getInstance().connect(info);
            AppWindow window = new AppWindow(display);
            window.open();
            try {
                // Makes an aggregation editor the active tab, so Apply expects a pipeline.
                window.openAggregationEditor(null, new CollectionTarget(connection, "shop", "items", null), null);
                ChatPanel chat = ChatPanel.open(AppWindow.getShell());
                // This pipeline lacks a closing brace; the second one is an array holding a number
                // instead of a stage. Both are refused with the same prefix.
                chat.showAnswer("a pipeline", "```json\n[{\"$match\": {\"price\": 5}]\n```");
                chat.applyToActiveTab();
                assertTrue(chat.getStatus().startsWith("The answer's pipeline can't be read: "), chat.getStatus());
                chat.showAnswer("a pipeline", "```json\n[1]\n```");
                chat.applyToActiveTab();
                assertTrue(chat.getStatus().startsWith("The answer's pipeline can't be read: "), chat.getStatus());

                // A javascript fence is read as a Script, which the aggregation tab doesn't take,
                // so the status offers a new tab instead.
                chat.showAnswer("a script", "```javascript\n[4, 7].forEach(n => print(n))\n```");
                chat.applyToActiveTab();
                assertTrue(chat.getStatus().endsWith("but this is a Script.\nOpen this result in a new tab instead?"), chat.getStatus());
                chat.getShell().close();
            } finally {
                window.getActiveTab().getShell().close();
                ConnectionManager.getInstance().disconnect(connection);
            }
        }
    }

    private static final int SWT_SELECTION = org.eclipse.swt.SWT.Selection;

    private static void waitFor(Display display, BooleanSupplier done) {
        // The ten-second cap makes a missing answer fail the assertions instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // When no event is pending, a no-op timer 50 ms ahead wakes sleep so the condition is
            // tested again.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Depth-first, each widget before its children, so get(0) is the first match in widget order;
     * a matching Composite is both added and searched.
     */
    private static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }
}
