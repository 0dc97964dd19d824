/*
 * Shows query results as a table or as a tree of fields. The first constructor takes a query and
 * runs it at once: open records the connection, database and collection, refresh reads up to one
 * page into documents, and showDocuments disposes the content and rebuilds it in the current mode.
 * The second constructor builds a tree that setItem feeds row by row. Context menus are emptied
 * and refilled each time they open, so which items are enabled follows the current selection.
 * Subclasses hook in through initToolbar, updateToolbarState, onExport and the two menu builders.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.ClipboardUtil;
import t3.utils.Feature;
import t3.utils.Formatter;
import t3.utils.ResultRow;
import t3.utils.connman.Connection;
import t3.utils.docsview.tableview.DocsRow;
import t3.utils.docsview.tableview.DocsTableView;
import t3.utils.export.ExportRequest;
import t3.utils.prefs.Preferences;
import t3.utils.query.command.CollectionAccess;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * A read-only view of query results: the documents in a table, a row each, or in a tree of their
 * fields. It reads at most a page (the preferences' page size) from the query it is opened on.
 * Subclasses adjust the context menus and what happens around filling and selecting it.
 */
public class DocsView extends Composite {

    /**
     * Relaxed extended JSON, used for every copied document, writes plain numbers as JSON numbers
     * instead of typed wrappers.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    /** Holds the content (table or tree), on the last row of its grid. */
    protected final Composite container;
    private final MenuOptions menuOptions;
    private final Formatter formatter;
    private final Preferences preferences;
    private final Feature requiredFeature;
    /**
     * Read only when the content is built, so setViewMode takes effect at the next showDocuments.
     */
    private DocsViewSettings viewMode;
    /** The connection the query runs on, and the query's database and collection once opened. */
    protected Connection dbConnection;
    protected String database;
    protected String collection;
    /** The view's tool bar, above its content: null when the view puts no item on it. */
    protected ToolBar toolBar;
    /** The Refresh item, where a subclass puts one on the tool bar. */
    protected ToolItem refreshItem;
    /** The tool bar's items that a subclass adds. */
    protected final List<ToolItem> toolbarItems = new ArrayList<>();
    /**
     * null in the tree constructor until open supplies a query; the Refresh item is disabled while
     * it is null.
     */
    private CollectionAccess source;
    /**
     * The documents on screen, in display order: a refreshed page, or the rows setItem added.
     */
    private final List<Document> documents = new ArrayList<>();
    /**
     * null before the first fill and after clearContent; otherwise a DocsTableView or a Tree.
     */
    private Control content;

    /** A view of the source's documents, in the given mode. */
    public DocsView(Composite parent, DocsViewSettings settings, CollectionAccess source, Connection connection,
            Preferences preferences, Feature requiredFeature) {
        // The private constructor has no source parameter, so the source is stored after it
        // returns and before initDefaults reads it. With a null formatter, values print through
        // String.valueOf.
        this(parent, settings, new MenuOptions(true), null, connection, preferences, requiredFeature);
        this.source = source;
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        // The container is already in the grid, so the tool bar is moved above it to be laid out
        // first, on top.
        toolBar.moveAbove(container);
        // initToolbar and initDefaults run inside this constructor, before a subclass's own field
        // initializers have run.
        initToolbar();
        // A bar with no items is disposed, so a null toolBar tells later code there are none.
        if (toolBar.getItemCount() == 0) {
            toolBar.dispose();
            toolBar = null;
        }
        initDefaults();
    }

    /** A tree view of the rows given by {@link #setItem(ResultRow, boolean)}. */
    public DocsView(Composite parent, MenuOptions options, Formatter formatter, Connection connection,
            Preferences preferences, Feature requiredFeature) {
        this(parent, DocsViewSettings.TREE, options, formatter, connection, preferences, requiredFeature);
    }

    private DocsView(Composite parent, DocsViewSettings mode, MenuOptions options, Formatter formatter,
            Connection connection, Preferences preferences, Feature requiredFeature) {
        super(parent, SWT.NONE);
        this.viewMode = mode;
        this.menuOptions = options;
        this.formatter = formatter;
        this.dbConnection = connection;
        this.preferences = preferences;
        this.requiredFeature = requiredFeature;
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        container = new Composite(this, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        container.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    }

    /** Reads the source given at construction, if any. */
    protected void initDefaults() {
        if (source != null) {
            open(dbConnection, source);
        }
    }

    public void setViewMode(DocsViewSettings mode) {
        viewMode = mode;
    }

    /** Runs the query on the connection and shows its first page of documents. */
    public void open(Connection connection, CollectionAccess query) {
        this.dbConnection = connection;
        this.source = query;
        // The fields are set before refresh, which runs the query on dbConnection and source.
        database = query.getDatabaseName();
        collection = query.getCollectionName();
        refresh();
    }

    /** Runs the query again and shows its first page of documents. */
    public void refresh() {
        documents.clear();
        source.open(dbConnection);
        try {
            // Reading stops at the page size or when the query runs out: with a page size of 50, a
            // query matching 120 documents shows 50 and one matching 10 shows 10.
            while (documents.size() < preferences.getPageSize() && source.hasNext()) {
                documents.add(source.nextDocument());
            }
        } finally {
            // Once open has returned, close runs even when a read throws.
            source.close();
        }
        showDocuments();
    }

    /** The documents shown, in order. */
    public List<Document> getDocuments() {
        // The live list, not a copy.
        return documents;
    }

    /** Shows the documents held, in the view's mode. */
    protected void showDocuments() {
        // The content is disposed and built anew on every fill, so a view mode changed with
        // setViewMode shows here.
        clearContent();
        if (content == null) {
            prepareContent();
        }
        if (content instanceof DocsTableView table) {
            table.setDocuments(documents);
        } else {
            ((Tree) content).removeAll();
            documents.forEach(document -> addRow(new ResultRow(document)));
        }
        layout(true, true);
        updateToolbarState();
    }

    /** Puts the view's items on its tool bar; the base view has none. */
    protected void initToolbar() {
    }

    /** Brings the tool bar's items up to date once documents are shown; the base view has none. */
    public void updateToolbarState() {
    }

    /** Told that the view's documents were exported (copied, all of them). */
    protected void onExport(ExportRequest request) {
    }

    /** Builds the content in the container, on a row of its own under what the container holds. */
    protected void prepareContent() {
        // The content spans every column of the container's grid, so it sits on a row of its own
        // below anything a subclass put in the container.
        int columns = ((org.eclipse.swt.layout.GridLayout) container.getLayout()).numColumns;
        Menu menu;
        if (viewMode == DocsViewSettings.TABLE) {
            DocsTableView table = new DocsTableView(container, SWT.NONE);
            table.setReloader(this::refresh);
            menu = new Menu(table.getTable());
            table.getTable().setMenu(menu);
            // Filling on SWT.Show builds the items for the selection as it is when the menu opens.
            menu.addListener(SWT.Show, e -> refill(menu, () -> fillContextMenu(menu, menuOptions)));
            content = table;
        } else {
            Tree tree = new Tree(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
            tree.setHeaderVisible(true);
            for (String title : new String[] {"Key", "Value", "Type"}) {
                TreeColumn column = new TreeColumn(tree, SWT.LEFT);
                column.setText(title);
                // Type gets 100 pixels, Key and Value 250 each.
                column.setWidth(title.equals("Type") ? 100 : 250);
            }
            menu = new Menu(tree);
            tree.setMenu(menu);
            menu.addListener(SWT.Show, e -> refill(menu, () -> buildContextMenu(menu, menuOptions)));
            content = tree;
        }
        content.setLayoutData(GridDataBuilder.create().fill(true, true).span(columns, 1).build());
    }

    private static void refill(Menu menu, Runnable fill) {
        // The old items are disposed first; without this every opening would append another set.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        fill.run();
    }

    /** Removes the content, which the next fill builds anew. */
    protected void clearContent() {
        if (content != null) {
            content.dispose();
            content = null;
        }
    }

    /** Shows a row in the tree: replaces the row of the same _id when forced, else adds it. */
    public void setItem(ResultRow item, boolean force) {
        if (content == null) {
            prepareContent();
        }
        if (item == null) {
            return;
        }
        // setItem works only on tree content, as built in TREE mode.
        Tree tree = (Tree) content;
        for (TreeItem existing : tree.getItems()) {
            // With force, every existing row whose document has an equal _id is removed. A
            // document without _id never replaces anything, and without force a second row with
            // the same _id is added.
            if (force && item.getDocument().get("_id") != null
                    && item.getDocument().get("_id").equals(((ResultRow) existing.getData()).getDocument().get("_id"))) {
                existing.dispose();
            }
        }
        // Removing an equal document before appending keeps it in documents once and moves it to
        // the end, matching its new row at the bottom of the tree.
        documents.remove(item.getDocument());
        documents.add(item.getDocument());
        addRow(item);
        layout(true, true);
    }

    private void addRow(ResultRow row) {
        TreeItem item = new TreeItem((Tree) content, SWT.NONE);
        item.setData(row);
        Object id = row.getDocument().get("_id");
        // The field count covers the whole document, fields that row.shows hides included: a
        // document of 4 fields with one hidden shows { 4 fields } over 3 children.
        item.setText(new String[] {"(" + format(id) + ")", "{ " + row.getDocument().size() + " fields }", "Document"});
        row.getDocument().forEach((key, value) -> {
            if (row.shows(key)) {
                addField(item, key, value);
            }
        });
    }

    private void addField(TreeItem parent, String key, Object value) {
        TreeItem item = new TreeItem(parent, SWT.NONE);
        item.setData(value);
        // Maps and lists show no value text and get children instead; the Type column gives the
        // Java class's simple name, such as Integer, or Null for a null value.
        item.setText(new String[] {key, value instanceof Map || value instanceof List ? "" : format(value),
                value == null ? "Null" : value.getClass().getSimpleName()});
        if (value instanceof Map<?, ?> map) {
            // Nested documents recurse through their entries, and lists name each element by its
            // index, [0], [1] and so on.
            map.forEach((k, v) -> addField(item, String.valueOf(k), v));
        } else if (value instanceof List<?> list) {
            for (int i = 0; i < list.size(); i++) {
                addField(item, "[" + i + "]", list.get(i));
            }
        }
    }

    private String format(Object value) {
        return formatter != null ? formatter.format(value).text : String.valueOf(value);
    }

    /** The table's context menu: view or copy the selected documents, copy a value, refresh. */
    protected void fillContextMenu(Menu menu, MenuOptions options) {
        DocsTableView table = (DocsTableView) content;
        List<DocsRow> rows = table.getSelectedRows();
        // Copy Document appears when either copying or viewing is enabled, and it puts one relaxed
        // JSON document per line for every selected row.
        if (options.isShowCopyDocument() || options.isShowView()) {
            addItem(menu, "Copy Document", !rows.isEmpty(), () -> ClipboardUtil.copyToClipboard(
                    String.join("\n", rows.stream().map(row -> row.getDocument().toJson(JSON)).toList())));
        }
        if (options.isShowCopyValue()) {
            // Enabled only for a single row with a selected column; an empty value copies as the
            // formatted null.
            addItem(menu, "Copy Value", rows.size() == 1 && table.getSelectedColumn().isPresent(), () -> ClipboardUtil
                    .copyToClipboard(format(((java.util.Optional<?>) table.getSelectedColumn().get().getValue(rows.get(0))).orElse(null))));
        }
        if (options.isShowRefresh()) {
            addItem(menu, "Refresh", source != null, this::refresh);
        }
        if (options.isShowExport()) {
            // Copies only the page held in documents, not every match of the query, and is enabled
            // only when AppInfo reports the required feature; onExport then gets a copy of that
            // list.
            addItem(menu, "Copy All Documents", t3.utils.AppInfo.hasFeature(requiredFeature), () -> {
                ClipboardUtil.copyToClipboard(String.join("\n", documents.stream().map(d -> d.toJson(JSON)).toList()));
                onExport(new ExportRequest(List.copyOf(documents)));
            });
        }
    }

    /** The tree's context menu: copy the selected field's name, path or value. */
    protected void buildContextMenu(Menu menu, MenuOptions options) {
        TreeItem[] selected = ((Tree) content).getSelection();
        // The field menu works on exactly one selected item; with none or several, every item is
        // disabled.
        TreeItem item = selected.length == 1 ? selected[0] : null;
        if (options.getShowName()) {
            addItem(menu, "Copy Field Name", item != null, () -> ClipboardUtil.copyToClipboard(item.getText(0)));
        }
        if (options.getShowPath()) {
            addItem(menu, "Copy Field Path", item != null, () -> ClipboardUtil.copyToClipboard(pathOf(item)));
        }
        if (options.getShowSummary()) {
            addItem(menu, "Copy Value", item != null, () -> ClipboardUtil.copyToClipboard(
                    item.getData() instanceof ResultRow row ? row.getDocument().toJson(JSON) : format(item.getData())));
        }
    }

    private static String pathOf(TreeItem item) {
        String path = item.getText(0);
        // The walk stops before the top-level document row, whose parent is null, so its (_id)
        // label is left out: city under address gives address.city, and the first element of tags
        // gives tags.[0].
        for (TreeItem parent = item.getParentItem(); parent != null && parent.getParentItem() != null;
                parent = parent.getParentItem()) {
            path = parent.getText(0) + "." + path;
        }
        return path;
    }

    private static void addItem(Menu menu, String text, boolean enabled, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** Called when the view's tab is selected. */
    public void onSelected() {
        activateResults();
    }

    /** Gives the content the focus. */
    public void activateResults() {
        // Before the first fill there is no content to focus.
        if (content != null) {
            content.setFocus();
        }
    }
}
