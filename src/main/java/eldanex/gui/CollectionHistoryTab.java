/*
 * Tab content that lists a collection's change history from ChangeHistory as a two-level tree: one
 * top row per document key, with one child row per recorded change. The constructor builds a
 * Refresh button, a status label and a four-column tree, then calls refresh once. Refresh runs
 * again from the button or from open, which reuses the tab already open for the same connection
 * and namespace.
 */
package eldanex.gui;

import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.secure.store.StoreException;
import t3.core.history.ChangeHistory;
import t3.core.history.ChangeHistory.Change;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.tree.CollectionNode;

/**
 * The Collection History tab: the recorded changes of a collection's documents, a document a row
 * with its changes (time, operation, value before and after) under it, oldest first.
 */
final class CollectionHistoryTab extends Composite {

    /**
     * Times are shown to the second, with no fraction or zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Namespace as database.collection, the key ChangeHistory is read by.
     */
    private final String namespace;
    final Tree tree;
    private final Label status;

    CollectionHistoryTab(Composite parent, String namespace) {
        super(parent, SWT.NONE);
        this.namespace = namespace;
        setLayout(new GridLayout(2, false));
        Button refresh = new Button(this, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, e -> refresh());
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        tree = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
        tree.setHeaderVisible(true);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        for (String title : new String[] {"Document / Time", "Operation", "Before", "After"}) {
            TreeColumn column = new TreeColumn(tree, SWT.NONE);
            column.setText(title);
            // Only the first title, 15 characters long, exceeds 10, so the document column is 220
            // wide and the other three are 300.
            column.setWidth(title.length() > 10 ? 220 : 300);
        }
        // Runs last, since refresh needs both the tree and the status label built.
        refresh();
    }

    /** Reads the collection's history again. */
    void refresh() {
        // Clearing first keeps repeated refreshes from stacking rows; on a read failure the tree
        // stays empty and only the status explains why.
        tree.removeAll();
        List<Change> changes;
        try {
            changes = ChangeHistory.getInstance().list(namespace);
        } catch (StoreException e) {
            Logger.error(e, "Reading the history of {} failed", namespace);
            status.setText("The history could not be read: " + e.getMessage());
            return;
        }
        // Insertion order keeps document rows in the order of their first change; e.g. changes for
        // keys a, b, a give row a with two children and row b with one, and the status "3 changes
        // of 2 documents".
        Map<String, TreeItem> documents = new LinkedHashMap<>();
        for (Change change : changes) {
            TreeItem document = documents.computeIfAbsent(change.documentKey(), key -> {
                TreeItem item = new TreeItem(tree, SWT.NONE);
                item.setText(key);
                return item;
            });
            TreeItem item = new TreeItem(document, SWT.NONE);
            item.setText(new String[] {TIME.format(change.time()), change.operation(), change.before(), change.after()});
        }
        // Rows are expanded only once all their children exist.
        documents.values().forEach(item -> item.setExpanded(true));
        status.setText(changes.size() + " changes of " + documents.size() + " documents in " + namespace);
    }

    /** Opens the history of the collection node, or selects and refreshes it when open. */
    static CollectionHistoryTab open(AppWindow window, Object node) {
        if (!(node instanceof CollectionNode)) {
            // Anything but a collection node opens nothing and yields null.
            return null;
        }
        CollectionNode collection = (CollectionNode) node;
        String namespace = collection.getDatabaseName() + "." + collection.getName();
        // The key ties the tab to connection and namespace, so a second open for the same
        // collection finds and refreshes the existing tab instead of adding one.
        String key = collection.getConnection().getKey() + "/" + namespace + "/history";
        EditorTabFolder folder = window.tabFolder();
        EditorTab open = folder.findTab(key);
        if (open != null) {
            folder.selectTab(open);
            ((CollectionHistoryTab) open.getControl()).refresh();
            return (CollectionHistoryTab) open.getControl();
        }
        EditorTab tab = new EditorTab(window.getActiveTab(), SWT.CLOSE);
        tab.setText("History: " + collection.getName());
        tab.setKey(key);
        CollectionHistoryTab content = new CollectionHistoryTab(window.getActiveTab(), namespace);
        tab.setControl(content);
        folder.selectTab(tab);
        return content;
    }
}
