package eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.eldanex.gui.editors.DialogUtils;
import t3.eldanex.gui.editors.ItemEditor;
import t3.eldanex.gui.users.PrincipalDialog;
import t3.eldanex.gui.users.roles.RoleDialog;
import t3.eldanex.gui.users.roles.RoleDialogMode;
import t3.utils.Feature;
import t3.utils.FeatureCheck;
import t3.utils.StateNode;
import t3.utils.auth.model.PrincipalType;
import t3.utils.auth.model.RoleData;
import t3.utils.auth.model.UserData;
import t3.utils.connman.Connection;
import app.utils.document.DocumentNode2;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.NoteDialog;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.state.StateSnapshot;
import t3.utils.swt.SwtUtils;
import t3.utils.tracking.UsageTracker;
import t3.utils.tree.Collection2;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ConnectionGroup;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.NamedNode;
import t3.utils.tree.NavigatorPart;
import t3.utils.tree.RoleItem;
import t3.utils.tree.RootNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.ShardItem;
import t3.utils.tree.StatsNode;
import t3.utils.tree.UserItem;
import t3.utils.tree.groups.FunctionGroupItem;
import t3.utils.tree.groups.RoleGroupItem;
import t3.utils.tree.groups.UserGroupItem;

/**
 * Context actions for the connection tree. Almost every action reads the current tree selection
 * and returns without doing anything when that selection has the wrong size.
 */
public final class ConnectionTreeMenuBuilder extends NavigatorPart implements NavigationHandler {
    final AppWindow appWindow;

    private final SelectionChecker menuStateFactory = new SelectionChecker();

    private CopyBuffer copyBuffer = new CopyBuffer();

    @Deprecated
    public boolean hasConnections() {
        return !copyBuffer.nodes.isEmpty();
    }

    /*
     * Tree Actions
     */

    public void refreshSelection() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        Object obj = selected[0];
        if (obj instanceof ConnectionNode) {
            ConnectionNode server = (ConnectionNode) obj;
            Connection c = server.getConnection();
            if (c != null) {
                c.getServices().refreshDatabase(server.getName());
            }
        }
        else if (obj instanceof Collection2) {
            Collection2 node = (Collection2) obj;
            Connection c = node.getConnection();
            if (c == null) {
                return;
            }
            // The cache is invalidated on every refresh, even when the count below is skipped.
            c.getServices().invalidateCollection(node.getDatabaseName(), node.getName());

            // Log the collection's document count once per collection
            String collectionKey = node.getParent().getName() + "." + node.getDatabaseName() + "." + node.getName();
            // The document count is requested at most once per key. Once the tracker has the data,
            // the query is skipped entirely.
            if (UsageTracker.INSTANCE.isCollectionDataAlreadySent(collectionKey)) {
                return;
            }
            ListenableFuture<DocumentNode2> future = c.getServices().countDocuments(node.getDatabaseName(), node.getName());
            // The listener runs on whichever thread completes the future (Runnable::run), so it
            // must not touch widgets. By then the future is done, so the 100 ms timeout never
            // delays it.
            future.addListener(() -> {
                DocumentNode2 res = null;
                try {
                    res = future.get(100, TimeUnit.MILLISECONDS);
                } catch (Exception ex) {
                    // Ignore.
                }
                if (res != null) {
                    Object count = res.get("count");
                    if (count instanceof Number) {
                        UsageTracker.INSTANCE.logDocumentCount(node, ((Number) count).intValue());
                    }
                }
            }, Runnable::run);
        }
    }

    void openSelectedItem() {
        Object obj = getSelectedObject();
        if (obj == null) {
            return;
        }
        // A server node opens with no database and no collection. A collection opens with both. A
        // database or container item opens with the database only.
        ConnectionNode db = null;
        Collection2 coll = null;
        Connection c;
        if (obj instanceof ServerNode) {
            c = ((ServerNode) obj).getConnection();
        }
        else {
            if (obj instanceof Collection2) {
                coll = (Collection2) obj;
                db = coll.getDatabase();
            }
            else if (obj instanceof ConnectionNode) {
                db = (ConnectionNode) obj;
            }
            else if (obj instanceof ContainerItem) {
                db = ((ContainerItem) obj).getDatabase();
            }
            else {
                return;
            }
            // Placeholder database nodes open nothing.
            if (db.isEmptyNode()) {
                return;
            }
            c = db.getServer().getConnection();
        }
        appWindow.openTarget(appWindow.getActiveTab(),
            new CollectionTarget(c, db != null ? db.getName() : null, coll != null ? coll.getName() : null, null));
    }

    /*
     * Multi-Selection Actions
     */

    private void resetSelected() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }
        // Reset needs exactly one selected item, but applying names accepts any number.
        ItemEditor editor = createItemEditor();
        if (editor != null) {
            editor.reset();
        }
    }

    private void applySelectedNames() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        ItemEditor editor = createItemEditor();
        if (editor != null) {
            // Every selected object must be a ShardItem, or the cast throws before the editor is
            // called.
            editor.applyNames(Arrays.stream(objects).map(ShardItem.class::cast).map(NamedNode::getName).collect(Collectors.toList()));
        }
    }

    /*
     * Function Actions
     */

    private void renameFunction() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        ShardItem fn = (ShardItem) selected[0];
        String oldName = fn.getName();
        String newName = DialogUtils.promptName(AppWindow.getShell(), oldName);
        // A null name ends the rename with nothing sent to the server.
        if (newName == null) {
            return;
        }
        appWindow.getServices().getConnectionOps().renameFunction(
            fn.getConnection(),
            fn.getDatabaseName(),
            oldName,
            newName,
            DialogUtils.inputTitle(AppWindow.getShell(), "Rename function"),
            (b) -> {
                // The tree is renamed only when the server reports success. A false result leaves
                // the old name shown.
                if (b) {
                    appWindow.getTargetActions().renameItem(new ViewTarget(
                        fn.getConnection(),
                        fn.getDatabaseName()
                    ), oldName, newName);
                }
            },
            (e) -> {
                DialogUtils.showError(AppWindow.getShell(), e);
            }
        );
    }

    private void removeFunctions() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) {
            return;
        }
        List<ShardItem> fns = Arrays.stream(selected)
            .map(ShardItem.class::cast)
            .collect(Collectors.toList());
        List<String> names = fns.stream().map(ShardItem::getName).collect(Collectors.toList());
        // All names are removed through the first item's group, using its connection and database.
        // The selection is expected to come from a single function group.
        FunctionGroupItem group = (FunctionGroupItem) fns.get(0).getGroup();
        String msg = DialogUtils.joinNames(names);
        // Nothing is sent to the server unless the user confirms the joined list of names.
        if (!DialogUtils.confirm(AppWindow.getShell(), msg)) {
            return;
        }
        appWindow.getServices().getConnectionOps().removeFunctions(
            group.getConnection(),
            group.getDatabaseName(),
            names,
            () -> {
                appWindow.getTargetActions().forgetNames(new ViewTarget(
                    group.getConnection(),
                    group.getDatabaseName()
                ), names);
            },
            (e) -> {
                ErrorDialogs.showError(AppWindow.getShell(), "Remove functions", "Failed to remove function(s).", e);
            }
        );
    }

    /*
     * Principal actions
     */

    private void editPermissions() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        UserGroupItem group = (UserGroupItem) selected[0];
        // The true flag opens the dialog for a group's permissions, while editUser passes false
        // for a single user.
        PrincipalDialog dlg = new PrincipalDialog(AppWindow.getShell(), true, appWindow.getServices().getUserManager());
        dlg.init(group.getConnection(), group.getDatabaseName());
        if (dlg.open() == Window.OK) {
            appWindow.getTargetActions().setPermissions(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), dlg.getResult());
        }
    }

    private void editUser() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        UserItem principal = (UserItem) selected[0];
        PrincipalDialog dlg = new PrincipalDialog(AppWindow.getShell(), false, appWindow.getServices().getUserManager());
        dlg.init(principal.getConnection(), principal.getDatabaseName());
        // The dialog is prefilled with the user's stored details before it opens.
        dlg.setPassword(principal.getUser().getDetails());
        if (dlg.open() == Window.OK) {
            appWindow.getTargetActions().setUser(new ViewTarget(
                principal.getConnection(),
                principal.getDatabaseName()
            ), principal.getName(), dlg.getResult());
        }
    }

    private void dropUsers() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) {
            return;
        }
        List<UserItem> ui = Arrays.stream(selected)
            .map(UserItem.class::cast)
            .collect(Collectors.toList());
        List<UserData> users = ui.stream().map(UserItem::getUser).collect(Collectors.toList());
        String message;
        // One user is named in the prompt; several are counted. For example, three selected users
        // give "Drop 3 users?".
        if (users.size() == 1) {
            message = "Drop user \"" + users.get(0).getName() + "\"?";
        }
        else {
            message = "Drop " + users.size() + " users?";
        }
        if (!ErrorDialogs.confirm(AppWindow.getShell(), "Drop User", message)) {
            return;
        }
        // The display is taken before the call, so both callbacks are delivered through asyncExec
        // on the UI thread.
        Display display = AppWindow.getShell().getDisplay();
        UserGroupItem group = (UserGroupItem) ui.get(0).getGroup();
        appWindow.getServices().getUserManager().dropUsers(
            group.getConnection(),
            group.getDatabaseName(),
            users,
            (users2) -> appWindow.getTargetActions().forgetUsers(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), users.stream()
                .map(UserData::getName)
                .collect(Collectors.toList())),
            (users2, user, e) -> {
                // On failure, every selected user name is forgotten, the same as on success,
                // before the error is shown.
                appWindow.getTargetActions().forgetUsers(new ViewTarget(
                    group.getConnection(),
                    group.getDatabaseName()
                ), users.stream()
                    .map(UserData::getName)
                    .collect(Collectors.toList()));
                String label;
                // When no failing user is given, the message shows an empty quoted name.
                if (user == null) {
                    label = "";
                }
                else {
                    label = user.getName();
                }
                ErrorDialogs.showError(AppWindow.getShell(), "Drop Users", "Failed to drop user \"" + label + "\"", e);
            },
            display::asyncExec
        );
    }

    /*
     * Role actions
     */

    private void addRole() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        RoleGroupItem group = (RoleGroupItem) selected[0];
        RoleDialog dlg = new RoleDialog(AppWindow.getShell(), appWindow.getServices().getUserManager(), RoleDialogMode.ADD_NEW_2_6);
        dlg.init(group.getConnection());
        // A new role starts with an empty name in the group's database, with type USER.
        RoleData role = new RoleData("", group.getDatabaseName());
        role.setType(PrincipalType.USER);
        dlg.setRole(role);
        if (dlg.open() == Window.OK) {
            appWindow.getTargetActions().addRole(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), dlg.getResult());
        }
    }

    private void editRole() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        RoleItem role = (RoleItem) selected[0];
        RoleData roleData = role.getRole();
        RoleDialogMode mode;
        // Only USER roles are editable. Every other type opens read-only.
        if (!roleData.getType().equals(PrincipalType.USER)) {
            mode = RoleDialogMode.VIEW_2_6;
        }
        else {
            mode = RoleDialogMode.EDIT_2_6;
        }
        RoleDialog dlg = new RoleDialog(AppWindow.getShell(), appWindow.getServices().getUserManager(), mode);
        dlg.init(role.getConnection());
        dlg.setRole(roleData);
        // In view mode, OK never writes the role back.
        if (dlg.open() == Window.OK && mode != RoleDialogMode.VIEW_2_6) {
            appWindow.getTargetActions().updateRole(new ViewTarget(
                role.getConnection(),
                role.getDatabaseName()
            ), dlg.getResult());
        }
    }

    private void removeRoles() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) {
            return;
        }
        List<RoleItem> ri = Arrays.stream(selected)
            .map(RoleItem.class::cast)
            .collect(Collectors.toList());
        List<RoleData> roles = ri.stream().map(RoleItem::getRole).collect(Collectors.toList());
        String message;
        if (roles.size() == 1) {
            message = "Remove role \"" + roles.get(0).getName() + "\"?";
        }
        else {
            message = "Remove " + roles.size() + " roles?";
        }
        if (!ErrorDialogs.confirm(AppWindow.getShell(), "Remove Roles", message)) {
            return;
        }
        Display display = AppWindow.getShell().getDisplay();
        RoleGroupItem group = (RoleGroupItem) ri.get(0).getGroup();
        // No database name is passed; each RoleData carries its own.
        appWindow.getServices().getUserManager().removeRoles(
            group.getConnection(),
            roles,
            (list) -> appWindow.getTargetActions().forgetRoles(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), list.stream()
                .map(RoleData::getName)
                .collect(Collectors.toList())),
            (list, role, e) -> {
                // Unlike dropUsers, this path forgets only the roles in the list handed back by
                // the user manager.
                appWindow.getTargetActions().forgetRoles(new ViewTarget(
                    group.getConnection(),
                    group.getDatabaseName()
                ), list.stream()
                    .map(RoleData::getName)
                    .collect(Collectors.toList()));
                String label;
                if (role == null) {
                    label = "";
                }
                else {
                    label = role.getName();
                }
                ErrorDialogs.showError(AppWindow.getShell(), "Remove Roles", "Failed to remove role \"" + label + "\"", e);
            },
            display::asyncExec
        );
    }

    /*
     * Tree Actions
     */

    final void enableItem() {
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        // The flag is set before the parent check, so an item without a parent ends up enabled but
        // in no group.
        item.setEnabled(true);
        // The first top-level tree item must hold the RootNode. An empty tree makes getItem(0)
        // throw.
        RootNode root = (RootNode) connectionTree.getItem(0).getData();
        ServerNode parent = item.getParent();
        if (parent == null) {
            return;
        }
        // Find the collector group of the item's connection
        ConnectionGroup group = null;
        for (ConnectionGroup tmp : (List<ConnectionGroup>) root.getChildren()) {
            // Groups are matched by equality between the group's connection and the item's server
            // node.
            if (tmp.getConnection().equals(parent)) {
                group = tmp;
                break;
            }
        }
        if (group == null) {
            // No group for this connection yet; create one
            group = new ConnectionGroup(root, parent);
        }
        // Add item back to the collector
        group.add(item);
        // The root is refreshed first, then the server node, so both the group list and the
        // connection's label update.
        viewer.refresh(root, true);
        viewer.update(root, null);
        // In addition to refreshing the root, refresh the connection item
        viewer.refresh(parent, true);
        viewer.update(parent, null);
    }

    final void disableItem() {
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        // The flag is cleared even when no group is found and the method returns early.
        item.setEnabled(false);
        RootNode root = (RootNode) connectionTree.getItem(0).getData();
        ServerNode parent = item.getParent();
        if (parent == null) {
            return;
        }
        // Find the collector group of the item's connection
        ConnectionGroup group = null;
        for (ConnectionGroup tmp : (List<ConnectionGroup>) root.getChildren()) {
            if (tmp.getConnection().equals(parent)) {
                group = tmp;
                break;
            }
        }
        if (group == null) {
            return;
        }
        // Remove the item from the collector
        group.remove(item);
        // If there's no more data to collect, just remove the
        // connection group from the collector.
        if (group.getItems().isEmpty()) {
            root.remove(group);
        }
        viewer.refresh(root, true);
        viewer.update(root, null);
        // In addition to refreshing the root, refresh the connection item
        viewer.refresh(parent, true);
        viewer.update(parent, null);
    }

    final void editAlias(boolean edit) {
        // Alias editing is gated by a feature check and returns quietly when the feature is off.
        if (!FeatureCheck.isEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        String template = "%s Alias for %s. Aliases are only saved locally.";
        InputDialog dialog = new AliasDialog(
            this,
            AppWindow.getShell(),
            edit ? "Edit Alias" : "Add Alias",
            edit ? String.format(template, "Edit the", item.getName()) : String.format(template, "Add an", item.getName()),
            item
        );
        if (dialog.open() != Window.OK) {
            return;
        }
        // The value is trimmed, so a whitespace-only entry stores an empty alias.
        item.setAlias(dialog.getValue().trim());
        updateItem(item);
    }

    final void resetAlias() {
        if (!FeatureCheck.isEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        item.clearAlias();
        updateItem(item);
    }

    private void updateItem(StatsNode item) {
        notifyItemEvent(item);
        if (item instanceof Collection2) {
            Collection2 coll = (Collection2) item;
            // Panels are matched by database name. For a collection, that is its parent database's
            // name.
            closeMismatchedPanels(item.getConnection(), coll.getDatabase().getName());
        }
        else if (item instanceof ConnectionNode) {
            ConnectionNode node = (ConnectionNode) item;
            closeMismatchedPanels(item.getConnection(), node.getName());
        }
        viewer.refresh(item, true);
        viewer.update(item, null);
        // Refresh the whole tree as well
        viewer.refresh();
    }

    final void editNote(boolean edit) {
        if (!FeatureCheck.isEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        // The title shows the item's name styled with its current annotation.
        StyledString coloredName = StyleUtils.styledName(item.getName(), item.getAnnotation());
        NoteDialog dialog = new NoteDialog(
            AppWindow.getShell(),
            edit ? "Edit Note" : "Add Note",
            edit ? new StyledString("Edit the Note for ").append(coloredName) : new StyledString("Add a Note for ").append(coloredName),
            item.getNote()
        );
        if (dialog.open() != Window.OK) {
            return;
        }
        item.setNote(dialog.getValue());
        viewer.refresh(item, true);
        viewer.update(item, null);
    }

    final void clearNote() {
        if (!FeatureCheck.isEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode node = (StatsNode) obj;
        node.clearNote();
        viewer.refresh(node, true);
        viewer.update(node, null);
    }

    final void onSelectionCleared() {
    }

    public SelectionChecker getFilterModel() {
        return menuStateFactory;
    }

    public CopyBuffer getConnectionsModel() {
        return copyBuffer;
    }

    public Object[] getSelectedData() {
        // Returns null on a disposed tree. Otherwise it returns one data object per selected tree
        // item, in selection order.
        if (connectionTree.isDisposed()) {
            return null;
        }
        TreeItem[] selection = connectionTree.getSelection();
        if (selection == null) {
            return null;
        }
        return Arrays.stream(selection).map(Widget::getData).toArray();
    }

    /**
     * Only StatsNode data is kept. A disposed tree or a null selection gives an empty list, never
     * null.
     */
    public List getSelectedItems() {
        if (connectionTree.isDisposed()) {
            return new ArrayList<>();
        }
        TreeItem[] selection = connectionTree.getSelection();
        if (selection == null) {
            return new ArrayList<>();
        }
        List list = new ArrayList<>();
        for (TreeItem item : selection) {
            Object obj = item.getData();
            if (obj instanceof StatsNode) {
                list.add((StatsNode) obj);
            }
        }
        return list;
    }

    private Object getSelectedObject() {
        Object[] objects = getSelectedData();
        // With several items selected, this is the first one.
        if (objects.length == 0) {
            return null;
        }
        return objects[0];
    }

    private Object getFocusedObject() {
        Object[] objects = getSelectedData();
        // Null unless exactly one item is selected.
        if (objects.length != 1) {
            return null;
        }
        return objects[0];
    }

    // True when none of the selected items belongs to a connection in the copy buffer
    private boolean isNewSelection(Object[] selection) {
        // With an empty copy buffer, this is always true. Selected objects that are not StatsNode
        // are ignored, so a selection without any counts as new.
        Set copyKeys = (Set) copyBuffer.nodes.stream()
            .map(n -> n.getConnection().getKey())
            .collect(Collectors.toSet());
        return Arrays.stream(selection)
            .filter(o -> o instanceof StatsNode)
            .map(o -> ((StatsNode) o).getConnection().getKey())
            .noneMatch(key -> copyKeys.contains(key));
    }

    public Connection getConnectionByUuid(UUID uuid) {
        TreeItem item = findItemByUuid(uuid);
        if (item != null) {
            Object data = item.getData();
            if (data instanceof ServerNode) {
                ServerNode conn = (ServerNode) data;
                return conn.getConnection();
            }
        }
        return null;
    }

    private TreeItem findItemByUuid(UUID uuid) {
        Tree tree = getTree();
        if (SwtUtils.isUnusable(tree)) {
            return null;
        }
        // Only top-level items are searched. Returns null when no server node has the UUID or the
        // tree is unusable.
        for (TreeItem item : tree.getItems()) {
            Object data = item.getData();
            if (data instanceof ServerNode) {
                ServerNode conn = (ServerNode) data;
                if (conn.getConnection().getConfig().getUuid().equals(uuid)) {
                    return item;
                }
            }
        }
        return null;
    }

    // NavigationHandler Methods

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public String getStateKey() {
        return "OpenConnectionsTree";
    }

    public ConnectionStateMap captureState() {
        ConnectionStateMap stateMap = new ConnectionStateMap();
        writeState(stateMap);
        return stateMap;
    }

    @SuppressWarnings("unchecked")
    public void writeState(ConnectionStateMap map) {
        List connectionList = new ArrayList();
        TreeItem[] items = getTree().getItems();
        for (TreeItem item : items) {
            Object data = item.getData();
            if (data instanceof ServerNode) {
                ServerNode conn = (ServerNode) data;
                // One entry per top-level server node, in tree order, with its expansion flag
                // added under "expanded".
                StateNode node = new StateNode(conn.writeTo(map));
                node.put("expanded", item.getExpanded());
                connectionList.add(node.toMap());
            }
        }
        // restoreState reads back this same key and the "expanded" entries, so the names must
        // match.
        map.put("connectionNodes", connectionList);
    }

    @SuppressWarnings({"unchecked"})
    public void restoreState(ConnectionStateMap map) {
        // The map must hold the list written by writeState, with a Boolean "expanded" in every
        // entry. A missing list or flag throws.
        List<Map> list = (List<Map>) map.get("connectionNodes");
        list.stream()
            .map(StateNode::new)
            .forEach(n -> runLater(() -> {
                ParamMap params = new ParamMap();
                ServerNode conn = (ServerNode) NavigationHandler.restore(ServerNode.class, n.toMap(), params);
                if (conn != null) {
                    // The node is registered before expansion and connect, so both can find it.
                    appWindow.getServices().getServerConnections().add(conn);

                    if (((Boolean) n.get("expanded")).booleanValue()) {
                        SwtUtils.runOnTree(getTree(), (Runnable) () -> viewer.setExpandedState(conn, true));
                    }

                    UUID uuid = conn.getConnection().getUuid();
                    appWindow.getServices().connect(uuid);
                }
                // The whole tree is refreshed once per saved entry, even when restore returned
                // null.
                refreshAll(true);
            }));
    }

    @Override
    public StateSnapshot getState() {
        return captureState();
    }
}
