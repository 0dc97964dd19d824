/*
 * An open or restorable connection at the top of the tree, which also holds the per-connection
 * marks of all its nodes. Child nodes save and recall their alias, note, star and labels through
 * putMarks and getMarks, keyed by their path of names. getState writes these marks into the saved
 * state, and State.createHandler loads them back into MARKS before finding or making the
 * connection's node. getStarredItems walks the saved paths down from the server to find the
 * starred nodes, reading nodes on the way.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

/**
 * An open connection at the top of the tree. Its children are the server's databases, read with
 * listDatabases, after its replica set when it is one. Its state is the saved connection it
 * stands for, so the tree can reopen it in the next session, and the aliases, notes, stars and
 * labels of its nodes, so they have them again when they are read.
 */
public class ServerNode extends StatsNode implements NavigationHandler {

    /**
     * The aliases, notes, stars and labels of each saved connection's nodes, by the node's path
     * of names below the server; kept while the program runs, and saved with the tree.
     */
    private static final Map<UUID, Map<List<String>, Map<String, Object>>> MARKS = new ConcurrentHashMap<>();

    private final Connection connection;

    public ServerNode(Connection connection) {
        // The StatsNode constructor runs before the connection field is set. It needs no
        // connection here, because a server node has no path and so recalls no marks.
        super(null, connection.toString());
        this.connection = connection;
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.OpenConnectionsTreeFolder;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public ServerNode getParent() {
        return this;
    }

    /**
     * @return The server's databases, read first if they were not read yet.
     */
    public List<ConnectionNode> getDatabases() {
        if (!isLoaded()) {
            // If the read fails, the children are a single info node, which the filter below
            // drops, so the list is empty.
            reload();
        }
        List<ConnectionNode> databases = new ArrayList<>();
        for (StatsNode child : children) {
            if (child instanceof ConnectionNode database) {
                databases.add(database);
            }
        }
        return databases;
    }

    /**
     * @return The database of that name, or null.
     */
    public ConnectionNode findDatabase(String name) {
        for (ConnectionNode database : getDatabases()) {
            if (database.getName().equals(name)) {
                return database;
            }
        }
        return null;
    }

    @Override
    public boolean hasChildren() {
        return !isLoaded() || super.hasChildren();
    }

    @Override
    protected List<StatsNode> readChildren() {
        if (!connection.isConnected()) {
            throw new IllegalStateException("Not connected");
        }
        List<StatsNode> nodes = new ArrayList<>();
        if (connection.isReplicaSet()) {
            // isMaster on the admin database supplies the set's name, which names the replica set
            // child.
            String setName = connection.getDatabase("admin").runCommand(new Document("isMaster", 1)).getString("setName");
            nodes.add(reuse(children, ReplicaSetItem.class, setName, () -> new ReplicaSetItem(this, setName)));
        }
        for (String name : connection.getDatabaseNames()) {
            // Nodes already read for a database are reused, keeping their children and marks.
            // Databases gone from the server drop out, because only the new list is kept.
            nodes.add(reuse(children, ConnectionNode.class, name, () -> new ConnectionNode(this, name)));
        }
        return nodes;
    }

    @Override
    public boolean hasStats() {
        return connection.isConnected();
    }

    @Override
    protected Map<String, Object> readStats() {
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("Version", connection.getServerVersion().getVersionString());
        stats.put("Topology", connection.isSharded() ? "Sharded cluster"
                : connection.isReplicaSet() ? "Replica set" : "Standalone");
        stats.put("Databases", connection.getDatabaseNames().size());
        return stats;
    }

    /**
     * @param parent The state of the tree the server is saved in; the server's own state holds all
     *               it needs.
     * @return The server's state as the plain map {@link StateMap#toMap()} makes, for
     * {@link NavigationHandler#restore(Class, Map, ParamMap)}.
     */
    public Map<String, Object> writeTo(StateMap parent) {
        return getState().toMap();
    }

    @Override
    public StateMap getState() {
        State state = new State();
        state.put(State.CONNECTION_ID, connection.getId().toString());
        List<Map<String, Object>> items = new ArrayList<>();
        // Each item is a copy of a node's marks plus its path. For example, alias "Orders" at
        // [shop, orders] becomes {alias: "Orders", path: [shop, orders]}; createHandler splits the
        // path off again.
        getMarks().forEach((path, marks) -> {
            Map<String, Object> item = new LinkedHashMap<>(marks);
            item.put(State.PATH, new ArrayList<>(path));
            items.add(item);
        });
        state.put(State.ITEMS, items);
        return state;
    }

    private Map<List<String>, Map<String, Object>> getMarks() {
        // MARKS is static and keyed by connection id, so every ServerNode of the same saved
        // connection shares one map of marks.
        return MARKS.computeIfAbsent(connection.getId(), id -> new ConcurrentHashMap<>());
    }

    /**
     * @return The alias, note, star and labels kept for the node at that path, or null.
     */
    Map<String, Object> getMarks(List<String> path) {
        // Lookup works with any List of the same names, since List equality compares elements. For
        // example, the LinkedList from StatsNode.getPath finds a key stored as an immutable copy.
        return getMarks().get(path);
    }

    /**
     * Keeps the marks of the node at that path; empty marks forget it.
     */
    void putMarks(List<String> path, Map<String, Object> marks) {
        if (marks.isEmpty()) {
            getMarks().remove(path);
        } else {
            getMarks().put(List.copyOf(path), marks);
        }
    }

    /**
     * @return The nodes kept as starred, read from the server as far as their paths need; a node
     * that is gone is left out.
     */
    public List<StatsNode> getStarredItems() {
        List<StatsNode> items = new ArrayList<>();
        getMarks().forEach((path, marks) -> {
            StatsNode node = this;
            for (String name : path) {
                if (node != null && !node.isLoaded()) {
                    // Each node on the path is read once if it has not been read yet. A failed
                    // read leaves only an info node, so the name is not found.
                    node.reload();
                }
                // Once a step finds no child of that name, node stays null for the rest of the
                // path and the item is skipped.
                node = node == null ? null : node.getChildren().stream()
                        .filter(child -> child.getName().equals(name)).findFirst().orElse(null);
            }
            // Every kept path is walked, but only marks with starred true are returned; a node
            // holding just an alias is read and then left out.
            if (node != null && Boolean.TRUE.equals(marks.get("starred"))) {
                items.add(node);
            }
        });
        return items;
    }

    /**
     * Saved with the tree's state, not on its own.
     */
    @Override
    public boolean isStateful() {
        return false;
    }

    /**
     * The saved state of a server node: the id of its saved connection.
     */
    /** Nodes of the same saved connection are one node, so a restored node finds the shown one. */
    @Override
    public boolean equals(Object o) {
        // Equality uses the connection key, not the id used for MARKS. hashCode uses the same key
        // so equal nodes hash alike, which the viewer's hash lookup needs.
        return o instanceof ServerNode && ((ServerNode) o).getConnection().getKey().equals(getConnection().getKey());
    }

    @Override
    public int hashCode() {
        return getConnection().getKey().hashCode();
    }

    /**
     * A server node's saved state, under three keys: the connection id as a string, and the list
     * of marked items, each carrying its path.
     */
    public static class State extends StateMap {

        static final String CONNECTION_ID = "connectionId";
        static final String ITEMS = "items";
        static final String PATH = "path";

        public State() {
        }

        public State(Map<String, Object> values) {
            super(values);
        }

        @Override
        public String getType() {
            return "ServerNode";
        }

        /**
         * @return The node of the saved connection: the open connection if there is one, else a
         * connection not opened yet; null if the connection is no longer saved. The saved marks of
         * its nodes are the ones kept from then on.
         */
        @Override
        @SuppressWarnings("unchecked")
        public NavigationHandler createHandler(ParamMap params) {
            UUID id = UUID.fromString((String) get(CONNECTION_ID));
            // Saved marks replace whatever is kept for this id; a state without an items list
            // leaves the kept marks as they are.
            if (get(ITEMS) instanceof List<?> items) {
                Map<List<String>, Map<String, Object>> marks = new ConcurrentHashMap<>();
                for (Map<String, Object> item : (List<Map<String, Object>>) items) {
                    Map<String, Object> itemMarks = new LinkedHashMap<>(item);
                    // The path is removed from the copy, so the marks map again holds only alias,
                    // note, starred and labels, as saveMarks writes them.
                    marks.put(List.copyOf((List<String>) itemMarks.remove(PATH)), itemMarks);
                }
                // The marks are in place before the node is made, so child nodes created when the
                // tree reads it recall them in their constructors.
                MARKS.put(id, marks);
            }
            for (Connection open : ConnectionManager.getInstance().getConnections()) {
                if (id.equals(open.getId())) {
                    return new ServerNode(open);
                }
            }
            ConnectionInfo info = ConnectionRegistry.getInstance().get(id);
            // A connection still in the registry gets a new Connection, which is not opened here.
            // A connection removed from the registry gives null.
            return info == null ? null : new ServerNode(new Connection(info));
        }
    }
}
