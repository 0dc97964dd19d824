package t3.utils.query2;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.explorer.tree.FolderNode;
import app.explorer.tree.LocalRootNode;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import eldanex.gui.AppWindow;
import eldanex.gui.CollectionTab;
import eldanex.gui.CollectionViewLauncher;
import t3.eldanex.gui.bookmarks.BookmarkChange;
import t3.eldanex.gui.query.Query;
import t3.eldanex.gui.query.QueryStore;
import t3.utils.QueryTarget;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.history.QueryHistoryStore;
import t3.utils.query.command.CollectionRef;
import t3.utils.swt.DisplayUtils;

/**
 * The Query Manager, in a tab of the window: the collection tabs' saved queries in their folders,
 * or the queries run earlier (history); a double click opens one in a collection tab. Its menu
 * makes folders and locks a query of a shared folder read-only.
 */
public class HistoryTab extends Composite {

    /** The saved query each collection tab opened or saved last, which Save writes again. */
    private static final Map<CollectionTab, Query> SAVED_IN = new WeakHashMap<>();
    private static final List<BookmarkChange> CHANGES = List.of(BookmarkChange.ADDED, BookmarkChange.MODIFIED,
            BookmarkChange.REMOVED, BookmarkChange.MOVED, BookmarkChange.RENAMED);

    final SavedQueriesView savedQueries = new SavedQueriesView(this);
    final QueryHistoryView history = new QueryHistoryView(this);
    /** The view the tree shows: the saved queries or the history. */
    Object subTab = savedQueries;
    final TreeViewer viewer;

    HistoryTab(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        ToolbarOwner toolbar = new ToolbarOwner(this);
        toolbar.addButton("Saved Queries", v -> show(savedQueries));
        toolbar.addButton("History", v -> show(history));
        toolbar.addButton("Open", v -> activate());
        toolbar.addButton("New Folder...", v -> newFolder());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return subTab == history ? history.entries().toArray() : savedQueries.children(null).toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return subTab == savedQueries && parent instanceof Query folder ? savedQueries.children(folder).toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        });
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(700);
        column.setLabelProvider(new HistoryLabelProvider(this));
        viewer.getTree().addMouseListener(new DoubleClickListener(history));
        viewer.getTree().addListener(SWT.MouseDoubleClick, e -> savedQueries.activate());
        Menu menu = new Menu(viewer.getTree());
        menu.addListener(SWT.Show, e -> fillMenu(menu));
        viewer.getTree().setMenu(menu);
        Runnable refresher = () -> DisplayUtils.runIfNotDisposed(this, this::refresh);
        CHANGES.forEach(change -> change.addListener(refresher));
        addDisposeListener(e -> CHANGES.forEach(change -> change.removeListener(refresher)));
        viewer.setInput(this);
    }

    /** Opens the Query Manager in the window's tab stack, or selects it when it is open. */
    public static HistoryTab open(AppWindow window) {
        Pair<EditorTab, HistoryTab> open = AppWindow.findTab(HistoryTab.class);
        if (open != null) {
            open.getFirst().getTabFolder().setSelection((CTabItem) open.getFirst());
            return open.getSecond();
        }
        EditorTabFolder folder = window.tabFolder();
        EditorTab tab = folder.openTab(window.getActiveTab(), false);
        tab.setShowClose(true);
        tab.setText("Query Manager");
        HistoryTab panel = new HistoryTab(window.getActiveTab());
        tab.setControl(panel);
        folder.addTab(tab);
        return panel;
    }

    void show(Object view) {
        subTab = view;
        refresh();
    }

    void refresh() {
        viewer.refresh();
        viewer.expandAll();
    }

    Object getSelected() {
        return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    }

    private void activate() {
        savedQueries.activate();
        history.activate();
    }

    /** One line, with runs of white space as one space. */
    String formatText(String text) {
        return text == null ? "" : text.replaceAll("\\s+", " ");
    }

    /** The menu of the selected entry: open, new folder, and the read-only lock of a shared query. */
    private void fillMenu(Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem open = new MenuItem(menu, SWT.PUSH);
        open.setText("Open");
        open.addListener(SWT.Selection, e -> activate());
        if (subTab == savedQueries) {
            MenuItem folder = new MenuItem(menu, SWT.PUSH);
            folder.setText("New Folder...");
            folder.addListener(SWT.Selection, e -> newFolder());
            new MenuItem(menu, SWT.SEPARATOR);
            Query query = getSelected() instanceof Query q ? q : null;
            QueryFolderDialogs.createReadOnlyMenuItem(menu, query == null ? null : query.getOwnership(), QueryTarget.QUERY);
        }
    }

    /** Asks for the name of a folder to make in the selected folder, or at the top. */
    private void newFolder() {
        Query selected = getSelected() instanceof Query q && q.isFolder() ? q : null;
        TreeNode parent = selected == null ? new LocalRootNode(ConnectionType.BOOKMARK) : new FolderNode(selected.getOwnership(), null);
        QueryFolderDialogs.promptNewFolder(parent, getShell(), (made, folder) -> refresh());
    }

    /** Opens the saved query in a new collection tab; a saved one is what the tab's Save writes again. */
    static CollectionTab openQuery(Query query, boolean saved) {
        ConnectionInfo info = ConnectionManager.getInstance().getConnectionInfo(query.getConnectionId());
        Connection connection;
        try {
            connection = info == null ? null : ConnectionManager.getInstance().connect(info);
        } catch (ConnectionException e) {
            Logger.warn(e, "Cannot open the connection of the saved query");
            connection = null;
        }
        if (connection == null) {
            ErrorDialogs.showError(AppWindow.getShell(), "Open Query", "The connection of the query cannot be opened.");
            return null;
        }
        CollectionTab tab = CollectionViewLauncher.openFromSpec(AppWindow.getInstance(), spec(query, connection));
        if (tab != null) {
            if (saved) {
                SAVED_IN.put(tab, query);
            }
            tab.startQuery();
        }
        return tab;
    }

    /** The saved query on the connection, as the launcher opens it in a collection tab. */
    static CollectionRef spec(Query query, Connection connection) {
        return CollectionRef.of(connection, query.getDatabase(), query.getCollection()).filter(query.getQuery())
                .projection(Document.parse(query.getProjection())).sort(Document.parse(query.getSort()))
                .limit(query.getLimit());
    }

    /**
     * Saves the collection tab's query: over the query it opened or saved last, or, with save as
     * or when there is none, as a new query under the name asked for. A read-only query of a
     * shared folder is saved as a new one, unless its lock's owner or a folder admin overwrites it.
     */
    public static Query saveQuery(CollectionTab tab, boolean saveAs) {
        Shell shell = tab.getShell();
        Query query = saveAs ? null : SAVED_IN.get(tab);
        if (query != null) {
            SaveAction action = QueryFolderDialogs.resolveSaveAction(shell, query.getOwnership(), QueryTarget.QUERY);
            if (action == SaveAction.CANCEL) {
                return null;
            }
            query = action == SaveAction.SAVE ? query : null;
        }
        if (query == null) {
            InputDialog dialog = new InputDialog(shell, "Save Query As", "Name of the saved query:", "",
                    name -> name.isBlank() ? "Please enter a name." : null);
            if (dialog.open() != Window.OK) {
                return null;
            }
            query = Query.of(dialog.getValue().strip(), tab.getConnectionId(), tab.getDatabaseName(), tab.getCollectionName());
            query.setParentId(QueryStore.localRootId());
        }
        query.setQuery(tab.getQuery(), tab.getProjection(), tab.getSort(), tab.getLimit());
        query.setUpdated(Instant.now());
        QueryStore.save(query, false);
        SAVED_IN.put(tab, query);
        return query;
    }

    /** Records the collection tab's query, as it is run now, in the history. */
    public static void record(CollectionTab tab) {
        Query query = Query.of("", tab.getConnectionId(), tab.getDatabaseName(), tab.getCollectionName());
        query.setQuery(tab.getQuery(), tab.getProjection(), tab.getSort(), tab.getLimit());
        QueryHistoryStore.getInstance().add(query);
    }
}
