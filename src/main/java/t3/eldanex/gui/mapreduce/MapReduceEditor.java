package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import eldanex.gui.AppWindow;
import t3.utils.Feature;
import t3.utils.TabUtils;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSettings;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.gui.EditorStage;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.prefs.Preferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.TabHost;
import t3.utils.swt.tabs.TabPlaceholder;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The Map-Reduce screen of a collection, in a tab of the window: a toolbar (execute, reset, show
 * input and output of the selected stage, the optional stages, retain tabs, help), the parameter
 * tabs (input data, map(), reduce() and output, finalize()) and the results, a tab each. A job runs
 * the server's mapReduce command; samples run it inline with a small limit. The screen is saved
 * with the session ({@link MapReduceTabFactory}) and restored at the next start.
 */
public class MapReduceEditor extends Composite implements NavigationHandler {

    /** The most documents a sample of the map() output reads. */
    private static final int LIMIT = 10;
    /** The most documents a sample of the whole job reads. */
    private static final int SAMPLE_LIMIT = 100;
    /** A reduce() that keeps every value emitted for a key, for the map() samples. */
    private static final String COLLECT = "function (key, values) { return { emitted: values }; }";

    EditorStage stage = EditorStage.TOP_LEVEL_TAB;
    EditorStage activeStage = EditorStage.TOP_LEVEL_TAB;
    final TabHost tabFolder;
    final CTabFolder resultsFolder;
    final Map<String, ScreenTab> tabsByName = new LinkedHashMap<>();
    boolean retainTabs;
    ToolItem retainTabsItem;
    final ScriptValidator validator = new ScriptValidator();
    final String screenName;

    private final Connection connection;
    private final String connectionId;
    private final String databaseName;
    private final String collectionName;
    private final EditorTab editorTab;
    final Label status;
    private final ToolItem executeItem;
    private final ToolItem showInputItem;
    private final ToolItem showOutputItem;
    private final DocsViewSettings viewMode = DocsViewSettings.TABLE;

    /**
     * @param params "parent" (the window's tab stack), and for a new screen "connection",
     *               "database", "collection", "query", "sort", "limit" and "index" (of its tab);
     *               a restored screen takes connection, database and collection from its state
     */
    public MapReduceEditor(MapReduceTabFactory state, ParamMap params) {
        super((ImageLoader) params.get("parent"), SWT.NONE);
        connectionId = params.get("connection") != null ? ((Connection) params.get("connection")).getId().toString()
                : (String) state.get("connection");
        connection = params.get("connection") != null ? (Connection) params.get("connection") : connect(connectionId);
        databaseName = (String) (params.get("database") != null ? params.get("database") : state.get("database"));
        collectionName = (String) (params.get("collection") != null ? params.get("collection") : state.get("collection"));
        screenName = "Map-Reduce " + databaseName + "." + collectionName;
        retainTabs = Preferences.getInstance().isRetainTabs();

        ImageLoader tabs = (ImageLoader) getParent();
        Integer index = (Integer) params.get("index");
        editorTab = index != null ? new EditorTab(tabs, SWT.CLOSE, index) : new EditorTab(tabs, SWT.CLOSE);
        editorTab.setControl(this);
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        executeItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        executeItem.setText("Execute");
        Menu executeMenu = new Menu(toolBar);
        menuItem(executeMenu, "Execute").addSelectionListener(new ExecuteScreenListener(this));
        menuItem(executeMenu, "Reset").addSelectionListener(new ResetSelectionListener(this));
        executeItem.addSelectionListener(new ToolItemMenuSelectionListener(this, executeItem, toolBar, executeMenu));
        toolItem(toolBar, "Reset", "Set every stage back to its defaults").addSelectionListener(new ResetSelectionListener(this));
        new ToolItem(toolBar, SWT.SEPARATOR);
        showInputItem = toolItem(toolBar, "Show input", null);
        showInputItem.addSelectionListener(new ShowInputListener(this));
        showOutputItem = toolItem(toolBar, "Show output", null);
        showOutputItem.addSelectionListener(new ShowOutputListener(this));
        new ToolItem(toolBar, SWT.SEPARATOR);
        ToolItem stagesItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        stagesItem.setText("Stages");
        stagesItem.setToolTipText("Use or leave out the optional stages");
        stagesItem.addSelectionListener(new ToolBarSelectionListener(this, toolBar, stagesItem));
        retainTabsItem = new ToolItem(toolBar, SWT.CHECK);
        retainTabsItem.setText("Retain tabs");
        retainTabsItem.setToolTipText("Keep the earlier result tabs open when new results come");
        retainTabsItem.setSelection(retainTabs);
        retainTabsItem.setImage(IconLoader.getImage(retainTabs ? ButtonKind.RetainTabsToggled : ButtonKind.RetainTabs));
        retainTabsItem.addSelectionListener(new RetainTabsSelectionListener(this));
        toolItem(toolBar, "Help", null).addSelectionListener(new ShowDocsListener(this));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        tabFolder = new TabHost(sash, SWT.BORDER);
        tabFolder.addSelectionListener(new TabSelectionListener(this));
        tabFolder.addFocusListener(new StagesFocusListener(this));
        resultsFolder = new CTabFolder(sash, SWT.BORDER);
        resultsFolder.addCTabFolder2Listener(new TabCloseGuard(this));
        resultsFolder.addListener(SWT.Selection, e -> selectResults((CTabItem) e.item));
        status = new Label(this, SWT.WRAP);
        status.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        InputDataTab.create(this, (String) params.get("query"), (String) params.get("sort"), (String) params.get("limit"));
        MapFunctionTab.getOrCreate(this);
        new OutputTab(this).restoreState(state);
        FinalizeTab.create(this);
        tabFolder.setSelection(0);
        selectStage(tabFolder.getItem(0));
        addDisposeListener(e -> widgetDisposed());
        setDirty(false);
        showError(unavailable());
    }

    /** Why no job can run (no open connection, or a database without a collection), or null. */
    private String unavailable() {
        if (connection == null) {
            return "The connection of " + databaseName + "." + collectionName + " is not open.";
        }
        return collectionName == null ? "Map-Reduce runs on a collection: open it from a collection of " + databaseName + "." : null;
    }

    /**
     * Opens the screen on the collection, its input data set to the query, sort and limit (text;
     * null for the defaults), in the tab of the placeholder.
     */
    public static MapReduceEditor create(ImageLoader tabs, AppWindow appWindow, Connection connection, String database,
            String collection, String query, String sort, String limit, TabPlaceholder placeholder) {
        MapReduceEditor editor = new MapReduceTabFactory().createScreen(new ParamMap("parent", tabs,
                "connection", connection, "database", database, "collection", collection, "query", query,
                "sort", sort, "limit", limit, "index", placeholder == null ? null : tabs.indexOf(placeholder)));
        tabs.getFolder().selectTab(editor.editorTab);
        editor.initStateTracking();
        return editor;
    }

    /** Opens the screen saved with the last session, if there is one and the licence grants it. */
    public static MapReduceEditor restore(ImageLoader tabs) {
        return (MapReduceEditor) NavigationHandler.restore(MapReduceEditor.class, new ParamMap("parent", tabs));
    }

    /** The saved connection of the id, connected if it is not open; null if it cannot be. */
    private static Connection connect(String id) {
        ConnectionInfo info = id == null ? null : ConnectionManager.getInstance().getConnectionInfo(UUID.fromString(id));
        try {
            return info == null ? null : ConnectionManager.getInstance().connect(info);
        } catch (ConnectionException e) {
            Logger.warn(e, "Cannot open the connection of the Map-Reduce screen");
            return null;
        }
    }

    private static MenuItem menuItem(Menu menu, String text) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        return item;
    }

    private static ToolItem toolItem(ToolBar toolBar, String text, String toolTip) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(toolTip);
        return item;
    }

    /** Runs the job with the stages used, and shows its results in a new results tab. */
    public void execute() {
        Map<String, Object> params = new LinkedHashMap<>();
        if (collect(params)) {
            run("Results", params, false, true, null);
        }
    }

    /** Runs a sample of the map() output (mapOnly) or of the whole job without finalize(). */
    void openOutput(String title, boolean mapOnly) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (collect(params)) {
            run(title, params, mapOnly, false, mapOnly ? getLimit() : getSampleLimit());
        }
    }

    /** Runs a sample of the whole job, with finalize() (if used) when output is set. */
    void runSample(String title, boolean output) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (collect(params)) {
            run(title, params, false, output, getSampleLimit());
        }
    }

    /** Collects the parameters of the tabs used; shows their errors and answers false if any. */
    @SuppressWarnings("unchecked")
    private boolean collect(Map<String, Object> params) {
        List<String> errors = new ArrayList<>();
        for (ScreenTab tab : tabsByName.values()) {
            if (tab instanceof ParametersTab && ((ParametersTab) tab).isUseInJob()) {
                errors.addAll(((ParametersTab) tab).collectParameters(params));
            }
        }
        showError(errors.isEmpty() ? null : String.join("\n", errors));
        return errors.isEmpty();
    }

    private void run(String title, Map<String, Object> params, boolean mapOnly, boolean withFinalize, Integer sampleLimit) {
        if (unavailable() != null) {
            showError(unavailable());
            return;
        }
        Document command = new Document("mapReduce", collectionName).append("map", new Code((String) params.get("map")))
                .append("reduce", new Code(mapOnly ? COLLECT : (String) params.get("reduce")));
        if (params.get("query") != null && !((String) params.get("query")).isBlank()) {
            command.append("query", Document.parse((String) params.get("query")));
        }
        if (params.get("sort") != null) {
            command.append("sort", Document.parse((String) params.get("sort")));
        }
        Integer limit = (Integer) params.get("limit");
        if (sampleLimit != null) {
            limit = limit == null ? sampleLimit : Math.min(limit, sampleLimit);
        }
        if (limit != null) {
            command.append("limit", limit);
        }
        if (withFinalize && params.get("finalize") != null) {
            command.append("finalize", new Code((String) params.get("finalize")));
        }
        command.append("out", sampleLimit != null ? new Document("inline", 1) : params.get("out"));
        Document[] answer = new Document[1];
        List<Document> results = new ArrayList<>();
        try {
            BusyIndicator.showWhile(getDisplay(), () -> {
                answer[0] = connection.getDatabase(databaseName).runCommand(command);
                results.addAll(results(answer[0]));
            });
        } catch (MongoException | IllegalArgumentException e) {
            Logger.debug(e);
            showError(e.getMessage());
            return;
        }
        answer[0].remove("results");
        if (!retainTabs) {
            TabUtils.closeAll(resultsFolder);
        }
        new MainWindow(this, title, answer[0], results);
        status.setForeground(null);
        status.setText(title + ": " + results.size() + " documents");
        layout(true, true);
    }

    /** The inline results of the answer, or (a page of) the collection it names. */
    @SuppressWarnings("unchecked")
    private List<Document> results(Document answer) {
        if (answer.get("results") != null) {
            return (List<Document>) answer.get("results");
        }
        Object result = answer.get("result");
        String database = result instanceof Document ? ((Document) result).getString("db") : databaseName;
        String collection = result instanceof Document ? ((Document) result).getString("collection") : (String) result;
        return connection.getDatabase(database).getCollection(collection).find()
                .limit(Preferences.getInstance().getPageSize()).into(new ArrayList<>());
    }

    /** Sets every stage back to its defaults and closes the results. */
    public void reset() {
        TabUtils.closeAll(resultsFolder);
        TabUtils.closeAll(tabFolder);
        tabsByName.clear();
        new InputDataTab(this).register();
        new MapFunctionTab(this).initialize();
        new OutputTab(this);
        new FinalizeTab(this).register();
        tabFolder.setSelection(0);
        selectStage(tabFolder.getItem(0));
        showError(unavailable());
        setDirty(false);
    }

    /** Marks the screen as changed (or not) since it was opened or reset. */
    public void setDirty(boolean dirty) {
        if (editorTab != null && !editorTab.isDisposed()) {
            editorTab.setText((dirty ? "*" : "") + screenName);
        }
        notifyChanged();
    }

    /** The results got the focus. */
    public void updateResults() {
        activateStages(false);
        refreshActions();
    }

    /** The parameter tab of the item was selected. */
    public void selectStage(CTabItem item) {
        tabsByName.values().forEach(tab -> tab.onActivated(tab == item.getControl()));
        refreshActions();
    }

    private void selectResults(CTabItem item) {
        DocsView view = item.getData() instanceof MainWindow ? ((MainWindow) item.getData()).view : (DocsView) item.getControl();
        view.onSelected();
    }

    /** Highlights the stages (true) or the results. */
    public void activateStages(boolean active) {
        tabFolder.setHighlightEnabled(active);
        resultsFolder.setHighlightEnabled(!active);
    }

    /** Takes the screen's state anew and brings the toolbar up to date. */
    public void notifyChanged() {
        fireStateChanged();
        refreshActions();
    }

    /** Execute needs a connection and a map() function; Show input/output a previewable stage. */
    public void refreshActions() {
        if (executeItem == null || executeItem.isDisposed()) {
            return;
        }
        MapFunctionTab map = (MapFunctionTab) getTab(MapFunctionTab.class);
        executeItem.setEnabled(unavailable() == null && map != null && !map.editor.getText().isBlank());
        CTabItem item = tabFolder.getSelection();
        Control control = item == null ? null : item.getControl();
        boolean previewable = control instanceof InputOutputPreviewable && unavailable() == null;
        showInputItem.setEnabled(previewable);
        showOutputItem.setEnabled(previewable);
        if (previewable) {
            showInputItem.setToolTipText(((InputOutputPreviewable) control).getInputLabel());
            showOutputItem.setToolTipText(((InputOutputPreviewable) control).getOutputLabel());
        }
    }

    /** The optional stages, for the stages drop-down. */
    public List<ParametersTab> getStageAdders() {
        List<ParametersTab> stages = new ArrayList<>();
        tabsByName.values().stream().filter(tab -> tab instanceof InputDataTab || tab instanceof FinalizeTab)
                .forEach(tab -> stages.add((ParametersTab) tab));
        return stages;
    }

    /** The stage of the class, or null. */
    public ScreenTab getTab(Class<?> type) {
        return tabsByName.values().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    public int getLimit() {
        return LIMIT;
    }

    public int getSampleLimit() {
        return SAMPLE_LIMIT;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** A new results tab with a documents view, selected. */
    public DocsView openResultsView(String title) {
        CTabItem item = new CTabItem(resultsFolder, SWT.CLOSE);
        item.setText(title);
        ResultsDocumentsView view = new ResultsDocumentsView(this, resultsFolder, viewMode, null, connection,
                Preferences.getInstance(), Feature.MAP_REDUCE);
        view.addFocusListener(new ResultsFocusListener(this));
        item.setControl(view);
        resultsFolder.setSelection(item);
        return view;
    }

    public DocsViewSettings getViewMode() {
        return viewMode;
    }

    /** Shows the message under the screen (null or empty clears it). */
    public void showError(String message) {
        status.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        status.setText(message == null ? "" : message);
        layout(true, true);
    }

    /** Connection, database, collection and the output settings. */
    @Override
    public StateMap getState() {
        MapReduceTabFactory state = new MapReduceTabFactory();
        state.put("connection", connectionId);
        state.put("database", databaseName);
        state.put("collection", collectionName);
        ScreenTab output = getTab(OutputTab.class);
        if (output != null && !output.isDisposed()) {
            ((OutputTab) output).fillState(state);
        }
        return state;
    }
}
