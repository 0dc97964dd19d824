/*
 * Maps a connection tree selection to the MenuState of its context menu. getMenuState checks the
 * kind of selection in a fixed order and delegates to one builder per kind. Each builder starts
 * from an empty MenuState and returns it unchanged when the selection is not of its kind.
 * Otherwise it sets the flags from two facts about the nodes: connected, meaning every node is a
 * StatsNode on a live connection, and writable, meaning connected and none of them read-only. The
 * boolean helpers at the top answer single questions about a raw selection array.
 */
package eldanex.gui;

import java.util.Arrays;
import java.util.List;

import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.auth.model.PrincipalType;
import t3.utils.tree.Index;
import t3.utils.tree.RoleItem;
import t3.utils.tree.ShardItem;
import t3.utils.tree.StatsNode;
import t3.utils.tree.UserItem;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.UsersFolder;

/**
 * Turns a connection tree selection into the MenuState of its context menu for indexes, users,
 * roles, stored functions, their folders, direct connections and info nodes, and answers questions
 * about a raw selection. A selection that does not fit a state gives an empty one.
 */
public class SelectionChecker {

    /** MongoDB's own index on _id, which can be neither dropped nor changed. */
    private static final String ID_INDEX = "_id_";

    /**
     * @return Whether the selection is not empty and every item is a node on a live connection.
     */
    public boolean areConnected(Object[] selection) {
        // A null array is rejected here; an empty one fails in allConnected.
        return selection != null && allConnected(Arrays.asList(selection));
    }

    /**
     * @return Whether the selected nodes are all on one connection; other items are ignored.
     */
    public boolean shareConnection(Object[] selection) {
        return SelectionSet.of(selection).allSameIdKey();
    }

    /**
     * @return Whether the selection is not empty and holds only nodes, all on one connection.
     */
    public boolean allSameConnection(Object[] selection) {
        SelectionSet set = SelectionSet.of(selection);
        // An empty set is rejected first, and any item that is not a StatsNode fails the whole
        // selection.
        return !set.isEmpty() && set.allInstancesOf(StatsNode.class) && set.allSameIdKey();
    }

    /**
     * @return Whether the selection is not empty and all its items are of one class.
     */
    public boolean allSameKind(Object[] selection) {
        if (selection == null || selection.length == 0 || selection[0] == null) {
            return false;
        }
        Class<?> kind = selection[0].getClass();
        // Classes must match exactly, so a subclass instance next to an instance of its superclass
        // gives false, as does a null item anywhere.
        return Arrays.stream(selection).allMatch(o -> o != null && o.getClass() == kind);
    }

    /**
     * @return Whether the selection is not empty and its nodes share one connection and one
     * container.
     */
    public boolean isValidSelection(Object[] selection) {
        SelectionSet set = SelectionSet.of(selection);
        return !set.isEmpty() && set.allSameKey();
    }

    /**
     * @return The state for the kind of node selected: indexes, users, roles, stored functions or
     * one of their folders.
     */
    public MenuState getMenuState(SelectionSet selection) {
        // The first matching branch wins. Indexes, users, roles and ShardItem entries may be
        // several of one kind, but folders must be a single node; anything else, including mixed
        // kinds, gets an empty state.
        if (selection.isEmpty()) {
            return new MenuState();
        } else if (selection.allInstancesOf(Index.class)) {
            return indexState(selection);
        } else if (selection.allInstancesOf(UserItem.class)) {
            return userState(selection);
        } else if (selection.allInstancesOf(RoleItem.class)) {
            return roleState(selection);
        } else if (selection.allInstancesOf(ShardItem.class)) {
            return forBuckets(selection);
        } else if (selection.isSingleOf(UsersFolder.class)) {
            return usersFolderState(selection);
        } else if (selection.isSingleOf(RolesFolder.class)) {
            return rolesFolderState(selection);
        } else if (selection.isSingleOf(FunctionsFolder.class)) {
            return forFunctions(selection);
        }
        return new MenuState();
    }

    /**
     * Gives the same state as getMenuState(selection).
     */
    public MenuState check(SelectionSet selection) {
        return getMenuState(selection);
    }

    /**
     * @return The state for adding indexes to, or pasting the buffer's indexes into, the selected
     * node.
     */
    public MenuState check(SelectionSet selection, CopyBuffer copyBuffer) {
        return forIndexes(selection, copyBuffer);
    }

    /**
     * The state of selected indexes: copy (any live indexes), drop (writable, one connection) and
     * edit or hide (one writable index). The _id index can be neither dropped nor changed.
     */
    public MenuState indexState(SelectionSet selection) {
        MenuState s = new MenuState();
        if (selection.isEmpty() || !selection.allInstancesOf(Index.class)) {
            return s;
        }
        List<?> indexes = selection.ofType(Index.class);
        boolean single = indexes.size() == 1;
        boolean connected = allConnected(indexes);
        boolean writable = connected && !SelectionChecks.containsReadOnly(indexes);
        // The _id index is matched by name, so one such index anywhere in the selection blocks
        // both drop and edit for all of them.
        boolean idIndex = indexes.stream().anyMatch(i -> ID_INDEX.equals(((Index) i).getIndexName()));

        s.multiple = s.multipleSelected = !single;
        s.singleSelected = single;
        s.readOnly = SelectionChecks.containsReadOnly(indexes);
        s.canCopyName = true;
        s.canCopy = connected;
        // Copying also needs the application's tree-copy feature; canCopy stays true without it.
        s.copyEnabled = s.canCopy && AppInfo.hasFeature(Feature.COPY_CONNECTION_TREE_ITEMS);
        // Take two writable indexes on one connection, one of them _id_: canDrop and canEdit are
        // false, canCopy is true, and visible is false because two are selected.
        s.canDrop = writable && !idIndex && selection.allSameIdKey();
        s.canEdit = single && writable && !idIndex;
        s.visible = single && !((Index) indexes.get(0)).isHidden();
        // Refreshing the collection needs one live index, not write access.
        s.refreshCollection = single && connected;
        return s;
    }

    /** State for the index entries menu (copy name, copy, drop, edit, hide): see indexState. */
    public MenuState forDatabases(SelectionSet selection) {
        return indexState(selection);
    }

    /**
     * The state of one node that holds indexes: adding needs a writable connection, pasting also
     * copied indexes in the buffer. Without a buffer nothing can be pasted.
     */
    public MenuState forIndexes(SelectionSet selection, CopyBuffer copyBuffer) {
        MenuState s = new MenuState();
        // Exactly one StatsNode is required; otherwise every flag stays false.
        if (!selection.isSingleOf(StatsNode.class)) {
            return s;
        }
        List<?> nodes = selection.ofType(StatsNode.class);
        boolean connected = allConnected(nodes);
        s.singleSelected = true;
        s.readOnly = SelectionChecks.containsReadOnly(nodes);
        s.canAddIndex = connected && !s.readOnly;
        // A null buffer short-circuits before hasIndexes, and pasting is never allowed where
        // adding is not.
        s.canPaste = s.canAddIndex && copyBuffer != null && copyBuffer.hasIndexes();
        s.canRefreshConnection = connected;
        s.refreshCollection = connected;
        return s;
    }

    /**
     * Index folder state with no copy buffer, so canPaste is always false here.
     */
    public MenuState indexesFolderState(SelectionSet selection) {
        return forIndexes(selection, null);
    }

    /**
     * The state of selected direct connections: a direct shell or connection opens for one node;
     * names can be copied for any number.
     */
    public MenuState forConnections(SelectionSet selection) {
        MenuState s = new MenuState();
        if (selection.isEmpty() || !selection.allInstancesOf(StatsNode.class)) {
            return s;
        }
        // Counts every selected item; the allInstancesOf check above makes them all StatsNodes.
        boolean single = selection.size() == 1;
        s.multiple = !single;
        s.singleSelected = single;
        // Needs only a connection object on the first node, not a live one; isConnected is not
        // consulted.
        s.canOpenIntelliShell = single && ((StatsNode) selection.ofType(StatsNode.class).get(0)).getConnection() != null;
        s.canOpenDefault = s.canOpenIntelliShell;
        s.canCopyName = true;
        return s;
    }

    /** The stored functions folder: edit the functions when connected, add one when writable. */
    public MenuState forFunctions(SelectionSet selection) {
        MenuState s = folderState(selection, FunctionsFolder.class);
        // Needs only the folder's live connection, like the refresh.
        s.canEditFunctions = s.canRefreshSelected;
        return s;
    }

    /** State for the stored function entries menu (edit, rename, remove). */
    public MenuState forBuckets(SelectionSet selection) {
        MenuState s = entryState(selection, ShardItem.class);
        // Rename follows edit, so it needs a single writable entry.
        s.canRename = s.canEdit;
        return s;
    }

    /** The users folder: manage users when connected, add one when writable. */
    public MenuState forUsers(SelectionSet selection) {
        MenuState s = folderState(selection, UsersFolder.class);
        // Needs only the folder's live connection, like the refresh.
        s.canManage = s.canRefreshSelected;
        return s;
    }

    /**
     * Reached from getMenuState for a single users folder; gives the same state as forUsers.
     */
    public MenuState usersFolderState(SelectionSet selection) {
        return forUsers(selection);
    }

    /** Selected users: show them when connected, edit one or drop them when writable. */
    public MenuState forUser(SelectionSet selection) {
        MenuState s = entryState(selection, UserItem.class);
        // Unlike the other entry flags, managing needs only a live connection, not write access or
        // a single entry.
        s.canManage = selection.allInstancesOf(UserItem.class) && allConnected(selection.ofType(UserItem.class));
        return s;
    }

    /**
     * Reached from getMenuState when every node is a UserItem.
     */
    public MenuState userState(SelectionSet selection) {
        return forUser(selection);
    }

    /** The roles folder: manage roles when connected, add one when writable. */
    public MenuState forRoles(SelectionSet selection) {
        MenuState s = folderState(selection, RolesFolder.class);
        // Needs only the folder's live connection, like the refresh.
        s.canManageRoles = s.canRefreshSelected;
        return s;
    }

    /**
     * Reached from getMenuState for a single roles folder.
     */
    public MenuState rolesFolderState(SelectionSet selection) {
        return forRoles(selection);
    }

    /**
     * Selected roles: show them when connected, edit one when writable. Only user-defined roles
     * can be removed, built-in ones cannot.
     */
    public MenuState forRole(SelectionSet selection) {
        MenuState s = entryState(selection, RoleItem.class);
        List<?> roles = selection.ofType(RoleItem.class);
        s.canManageRoles = selection.allInstancesOf(RoleItem.class) && allConnected(roles);
        // Dropping a user-defined role together with a built-in one is refused, since every role
        // must be of type PrincipalType.USER.
        s.canDrop = s.canDrop
                && roles.stream().allMatch(r -> PrincipalType.USER.equals(((RoleItem) r).getRole().getType()));
        return s;
    }

    /**
     * Reached from getMenuState when every node is a RoleItem.
     */
    public MenuState roleState(SelectionSet selection) {
        return forRole(selection);
    }

    /**
     * An info node stands for its group's content (a message such as a load error), so the
     * refresh shortcut reloads the group.
     */
    public MenuState infoNodeState(SelectionSet selection) {
        MenuState s = new MenuState();
        // Any size other than one leaves both flags false; the kind of node is not checked.
        s.singleSelected = selection.size() == 1;
        s.refreshGroup = s.singleSelected;
        return s;
    }

    /**
     * Entries of one folder (users, roles, functions, files): edit one when writable, drop any
     * number from one folder when writable, refresh their folder when connected.
     */
    private static MenuState entryState(SelectionSet selection, Class<?> entryType) {
        MenuState s = new MenuState();
        if (selection.isEmpty() || !selection.allInstancesOf(entryType)) {
            return s;
        }
        List<?> entries = selection.ofType(entryType);
        boolean single = entries.size() == 1;
        boolean connected = allConnected(entries);
        boolean writable = connected && !SelectionChecks.containsReadOnly(entries);
        // Entries are cast to StatsNode to read their parent, so entries of other types would fail
        // here; exactly one distinct parent means one folder.
        boolean oneFolder = entries.stream().map(e -> ((StatsNode) e).getParentNode()).distinct().count() == 1;

        s.multiple = s.multipleSelected = !single;
        s.singleSelected = single;
        s.readOnly = SelectionChecks.containsReadOnly(entries);
        // One writable entry can be edited and dropped. Three from one folder can be dropped but
        // not edited. Three from two folders allow neither, and refreshGroup is off as well.
        s.canEdit = single && writable;
        s.canDrop = writable && oneFolder;
        s.canShowServerInfo = single && connected;
        s.refreshGroup = connected && oneFolder;
        return s;
    }

    /**
     * One folder node: add to it when writable; server info and refresh when connected.
     */
    private static MenuState folderState(SelectionSet selection, Class<?> folderType) {
        MenuState s = new MenuState();
        // Needs exactly one node of the folder type, else returns an empty state.
        if (!selection.isSingleOf(folderType)) {
            return s;
        }
        List<?> folder = selection.ofType(folderType);
        boolean connected = allConnected(folder);
        s.singleSelected = true;
        s.readOnly = SelectionChecks.containsReadOnly(folder);
        // A read-only folder still shows server info and refreshes; only adding needs write
        // access.
        s.canAdd = connected && !s.readOnly;
        s.canShowServerInfo = connected;
        s.canRefreshSelected = connected;
        s.refreshGroup = connected;
        return s;
    }

    /**
     * @return Whether the list is not empty and every item is a node on a live connection.
     */
    private static boolean allConnected(List<?> nodes) {
        // An empty list gives false rather than a vacuous true, and any item that is not a
        // StatsNode makes the whole list unconnected.
        return !nodes.isEmpty() && nodes.stream().allMatch(n -> n instanceof StatsNode && ((StatsNode) n).isConnected());
    }
}
