/*
 * Pushes item additions, renames and deletions to the listeners of a view target and then to the
 * matching connection-tree node. Each of these methods returns early when the main shell is
 * disposed or the names are empty. It notifies every ItemListener registered for the target before
 * touching the tree, and it leaves the tree alone when no connection node matches the target's
 * connection and database. User and role changes take a different route and pass only the target
 * to refreshDatabase.
 */
package eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.listeners.ItemListener;
import t3.utils.auth.model.RoleData;
import t3.utils.auth.model.UserData;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ShardItem;
import t3.utils.tree.folders.FunctionsFolder;

public class DataItemActions extends ViewBase {

    DataItemActions(AppWindow appWindow) {
        super(appWindow);
    }

    public void addItem(ViewTarget ref, String name) {
        if (AppWindow.getShell().isDisposed() || StringUtils.isEmpty(name)) {
            return;
        }

        // Listeners hear of the addition even when the tree below has no node for this connection.
        ListenerRegistry.listenersOf(ItemListener.class, ref)
            .forEach(listener -> listener.onItemAdded(name));

        ConnectionTreeMenuBuilder connectionTree = appWindow.getNavigator().getConnectionTree();
        ConnectionNode connectionNode = connectionTree.findConnectionNode(ref.getConnection(), ref.database());

        if (connectionNode == null) {
            return;
        }

        FunctionsFolder databaseContainer = connectionNode.getDatabaseContainer();
        // The callback adds a ShardItem named after the new item to the database container and
        // refreshes that container so the viewer shows it.
        createIfAbsent(databaseContainer, name, () -> {
            new ShardItem(name, databaseContainer);
            connectionTree.getTreeViewer().refresh(databaseContainer);
        });
    }

    public void renameItem(ViewTarget ref, String oldName, String newName) {
        if (AppWindow.getShell().isDisposed() || eitherBlank(oldName, newName)) {
            return;
        }

        ListenerRegistry.listenersOf(ItemListener.class, ref)
            .forEach(listener -> listener.onItemRenamed(oldName, newName));

        ConnectionTreeMenuBuilder connectionTree = appWindow.getNavigator().getConnectionTree();
        ConnectionNode connectionNode = connectionNodeOf(connectionTree, ref);

        if (connectionNode == null) {
            return;
        }

        FunctionsFolder databaseContainer = connectionNode.getDatabaseContainer();
        // Of the two callbacks, the first renames and refreshes the shard found under oldName, and
        // the second builds a fresh ShardItem named newName and refreshes the container.
        updateOrCreate(
            (ShardItem) databaseContainer.getShard(oldName),
            (Consumer<ShardItem>) shard -> {
                shard.rename(newName);
                connectionTree.getTreeViewer().refresh(shard);
            },
            () -> {
                new ShardItem(newName, databaseContainer);
                connectionTree.getTreeViewer().refresh(databaseContainer);
            }
        );
    }

    private boolean eitherBlank(String a, String b) {
        return StringUtils.isEmpty(a) || StringUtils.isEmpty(b);
    }

    /**
     * Unlike add and rename, only an empty list stops this early; the individual names are not
     * checked here.
     */
    public void deleteItems(ViewTarget ref, List itemNames) {
        if (AppWindow.getShell().isDisposed() || itemNames.isEmpty()) {
            return;
        }

        ListenerRegistry.listenersOf(ItemListener.class, ref)
            .forEach(listener -> listener.onItemsDeleted(itemNames));

        ConnectionTreeMenuBuilder connectionTree = appWindow.getNavigator().getConnectionTree();
        ConnectionNode connectionNode = connectionNodeOf(connectionTree, ref);

        if (connectionNode == null) {
            return;
        }

        deleteFrom(connectionTree, connectionNode.getDatabaseContainer(), itemNames);
    }

    /** The stored functions were removed from the server. */
    public void forgetNames(ViewTarget ref, List<String> names) {
        // Removal of stored functions goes through the same path as deleting items by name.
        deleteItems(ref, names);
    }

    /** A user was added or its permissions set: the database's users are read again. */
    public void setPermissions(ViewTarget ref, UserData user) {
        refreshDatabase(ref);
    }

    /**
     * Passes only the target on, so the name and user details do not shape the refresh.
     */
    public void setUser(ViewTarget ref, String name, UserData user) {
        refreshDatabase(ref);
    }

    public void forgetUsers(ViewTarget ref, List<String> names) {
        refreshDatabase(ref);
    }

    public void addRole(ViewTarget ref, RoleData role) {
        refreshDatabase(ref);
    }

    public void updateRole(ViewTarget ref, RoleData role) {
        refreshDatabase(ref);
    }

    public void forgetRoles(ViewTarget ref, List<String> names) {
        refreshDatabase(ref);
    }
}
