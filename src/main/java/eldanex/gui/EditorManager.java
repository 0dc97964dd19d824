/*
 * Keeps the tab folder in step with tree nodes. targetOf reduces each node to a CollectionTarget
 * that holds the connection and, where the node supplies them, a database and a collection name.
 * open selects the tab whose stored target matches exactly, or else asks AppWindow to open one.
 * close disposes every tab of that connection that falls under the target. Connections are
 * compared by identity.
 */
package eldanex.gui;

import java.util.Objects;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.connman.Connection;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.NamespaceItem;

/**
 * Opens and closes the editor tabs of tree nodes. A tab shows a target (a connection, one of its
 * databases, or a collection) and carries that target as its data.
 */
public class EditorManager {

    private final AppWindow appWindow;
    private final CTabFolder tabFolder;

    EditorManager(AppWindow appWindow, CTabFolder tabFolder) {
        this.appWindow = appWindow;
        this.tabFolder = tabFolder;
    }

    /**
     * Brings forward the tab that shows the node (a collection or view, a database, or else the
     * whole connection), or opens one.
     */
    public void open(Connection connection, Object node) {
        CollectionTarget target = targetOf(connection, node);
        for (CTabItem item : tabFolder.getItems()) {
            // Names are compared with Objects.equals, so two nulls match. A database target (shop,
            // null) therefore selects the tab (shop, null) but not (shop, orders).
            if (item.getData() instanceof CollectionTarget shown && shown.connection() == connection
                    && Objects.equals(shown.databaseName(), target.databaseName())
                    && Objects.equals(shown.collectionName(), target.collectionName())) {
                tabFolder.setSelection(item);
                return;
            }
        }
        appWindow.openTarget(target);
    }

    /**
     * Closes the tabs of the connection that show the node: for a collection or view its tabs, for
     * a database the tabs of the database, for another node every tab of the connection. Without a
     * connection nothing is closed.
     */
    public void close(Connection connection, Object node) {
        if (connection == null) {
            return;
        }
        CollectionTarget target = targetOf(connection, node);
        for (CTabItem item : tabFolder.getItems()) {
            // Here a null name in the target matches any name in the tab. For database shop, the
            // tabs (shop, null) and (shop, orders) both close; for a connection node, every tab of
            // that connection closes.
            if (item.getData() instanceof CollectionTarget shown && shown.connection() == connection
                    && (target.databaseName() == null || target.databaseName().equals(shown.databaseName()))
                    && (target.collectionName() == null || target.collectionName().equals(shown.collectionName()))) {
                item.dispose();
            }
        }
    }

    private static CollectionTarget targetOf(Connection connection, Object node) {
        // NamespaceItem is tested first, so such a node always yields a collection target. A node
        // of neither type yields both names null, which open matches only to a connection-wide tab
        // and close treats as every tab.
        if (node instanceof NamespaceItem namespace) {
            return new CollectionTarget(connection, namespace.getDatabaseName(), namespace.getName(), null);
        }
        if (node instanceof ConnectionNode database) {
            return new CollectionTarget(connection, database.getName(), null, null);
        }
        return new CollectionTarget(connection, null, null, null);
    }
}
