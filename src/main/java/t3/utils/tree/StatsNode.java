/*
 * Base of every tree node. It holds the parent link, name, marks and child list, and provides the
 * shared behaviour for reading children, reusing nodes, finding the server and database above, and
 * loading statistics. Subclasses supply readChildren and readStats; reload calls readChildren and
 * replaces the children, and reuse lets a subclass carry old nodes into the new list. Every mark
 * setter calls saveMarks, which stores the marks in the server node under the node's path. The
 * constructor calls recallMarks, so a node rebuilt at the same path has its marks again.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.ByteFormatter;
import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.gui.icons.ButtonKind;

/**
 * A node of the connection tree: a server, a database, a folder or an item of a database. It has
 * a name, an optional alias, note, star and labels, and children that the tree reads lazily
 * ({@link TreeContentProvider}). A node whose children come from the server reads them again on
 * every expand or refresh; nodes read before are kept, with their alias and note. The alias, note,
 * star and labels of a node below a server are also kept with the server's saved state
 * ({@link ServerNode#getMarks(List)}), so a node read again, or in the next session, has them.
 */
public abstract class StatsNode {

    private final StatsNode parentNode;
    private String name;
    private String alias;
    private String note;
    private boolean enabled = true;
    /**
     * Tri-state: null means never set, and only true is saved with the marks.
     */
    private Boolean starred;
    private List<String> labels = List.of();
    /**
     * Set only by a successful reload or by setLoaded. A failed read leaves it unchanged, so nodes
     * whose hasChildren checks it stay expandable.
     */
    private boolean loaded;
    /** The popup statistics read last, kept until a refresh asks for them again. */
    private StyledString stats;

    protected List<StatsNode> children = new ArrayList<>();

    protected StatsNode(StatsNode parentNode, String name) {
        this.parentNode = parentNode;
        this.name = name;
        // Runs before any subclass constructor body, so it can use only parentNode and name, which
        // are set just above.
        recallMarks();
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * @return The label shown in the tree, also the sort key: the alias when one is set, else the
     * name.
     */
    public String getDocument() {
        // An empty alias shows the name; for example, alias "" with name "orders" gives "orders".
        return alias == null || alias.isEmpty() ? name : alias;
    }

    public abstract ButtonKind getIcon();

    /**
     * @return The node this one is shown under, or null at the top of the tree.
     */
    public StatsNode getParentNode() {
        return parentNode;
    }

    /**
     * @return The server node this node belongs to, or null outside a server.
     */
    public ServerNode getParent() {
        StatsNode node = this;
        while (node != null && !(node instanceof ServerNode)) {
            node = node.getParentNode();
        }
        return (ServerNode) node;
    }

    public Connection getConnection() {
        ServerNode server = getParent();
        return server == null ? null : server.getConnection();
    }

    public Connection connection() {
        return getConnection();
    }

    /**
     * @return The database node this node is or belongs to, or null above the databases.
     */
    public ConnectionNode getDatabaseNode() {
        StatsNode node = this;
        while (node != null && !(node instanceof ConnectionNode)) {
            node = node.getParentNode();
        }
        return (ConnectionNode) node;
    }

    public ConnectionNode getDatabase() {
        return getDatabaseNode();
    }

    public String getDatabaseName() {
        ConnectionNode database = getDatabaseNode();
        return database == null ? null : database.getName();
    }

    /**
     * @return The database the node lives in, which scopes its name (users and roles are defined
     * per database).
     */
    public String namespace() {
        return getDatabaseName();
    }

    public boolean isConnected() {
        Connection connection = getConnection();
        return connection != null && connection.isConnected();
    }

    public boolean isReadOnly() {
        Connection connection = getConnection();
        return connection != null && connection.isReadOnly();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
        saveMarks();
    }

    public void clearAlias() {
        alias = null;
        saveMarks();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        // An empty note is stored as null, so it is left out of the saved marks.
        this.note = note == null || note.isEmpty() ? null : note;
        saveMarks();
    }

    public void clearNote() {
        note = null;
        saveMarks();
    }

    /**
     * @return The note, or null: an annotated node shows the note icon.
     */
    public String getAnnotation() {
        return note;
    }

    public String getAnnotations() {
        return note;
    }

    /**
     * Includes the node in, or excludes it from, what the tree's actions work on.
     */
    public void setEnabled(boolean enabled) {
        // Not one of the saved marks: saveMarks does not write the exclusion, so a node built anew
        // starts enabled.
        this.enabled = enabled;
    }

    public boolean isExcluded() {
        return !enabled;
    }

    /**
     * @return Whether the node is among the starred items of the tree; null when it never was.
     */
    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
        saveMarks();
    }

    /**
     * @return The node's labels, shown after its name; empty when it has none.
     */
    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        // Copied into an immutable list; a null list or a null element throws.
        this.labels = List.copyOf(labels);
        saveMarks();
    }

    /**
     * @return The names of the nodes from below the server down to this one; null for a node that
     * is not below a server (the server itself, the starred items).
     */
    List<String> getPath() {
        LinkedList<String> path = new LinkedList<>();
        StatsNode node = this;
        // Stops at the first ServerNode or at the top. Names are collected from this node upwards
        // and added at the front, so they read from the server down. For example, a node "orders"
        // under "shop" under a server gives [shop, orders].
        for (; node != null && !(node instanceof ServerNode); node = node.parentNode) {
            path.addFirst(node.name);
        }
        // Null when no server was found, or when this node is the server itself, whose path would
        // be empty.
        return node == null || node == this ? null : path;
    }

    private ServerNode getServerNode() {
        StatsNode node = this;
        // Called only after getPath returned a path, which proves there is a ServerNode above.
        while (!(node instanceof ServerNode)) {
            node = node.parentNode;
        }
        return (ServerNode) node;
    }

    /** Keeps the alias, note, star and labels with the server's state. */
    private void saveMarks() {
        List<String> path = getPath();
        if (path == null) {
            return;
        }
        Map<String, Object> marks = new LinkedHashMap<>();
        // Only the marks that are set go in. For example, a node with just an alias gives {alias};
        // clearing that alias gives empty marks, which putMarks turns into removing the entry.
        if (alias != null) {
            marks.put("alias", alias);
        }
        if (note != null) {
            marks.put("note", note);
        }
        // starred false is dropped like null, so unstarring forgets the mark.
        if (Boolean.TRUE.equals(starred)) {
            marks.put("starred", true);
        }
        if (!labels.isEmpty()) {
            marks.put("labels", new ArrayList<>(labels));
        }
        getServerNode().putMarks(path, marks);
    }

    /** Takes the alias, note, star and labels kept for this node's path, if any. */
    @SuppressWarnings("unchecked")
    private void recallMarks() {
        List<String> path = getPath();
        // A node outside a server, or the server itself, has no path and recalls nothing.
        Map<String, Object> marks = path == null ? null : getServerNode().getMarks(path);
        if (marks != null) {
            alias = (String) marks.get("alias");
            note = (String) marks.get("note");
            starred = (Boolean) marks.get("starred");
            labels = List.copyOf((List<String>) marks.getOrDefault("labels", List.of()));
        }
    }

    /**
     * @return The colour the node's connection is marked with, or null for none; connections
     *         carry no colour of their own yet.
     */
    public Color getColor() {
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public List<? extends StatsNode> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Reads the children again. A failure shows as an info node in their place.
     */
    void reload() {
        try {
            // The result is copied into a new mutable list, so a subclass may return an immutable
            // list and RootNode.add can still append.
            children = new ArrayList<>(readChildren());
            loaded = true;
        } catch (RuntimeException e) {
            Logger.warn(e, "Reading the children of {} failed", getName());
            // On failure, one InfoNode holding the message replaces the children. loaded keeps its
            // old value, so a node that was never read stays unloaded and can be tried again.
            children = new ArrayList<>(List.of(new InfoNode(this, "Error: " + e.getMessage())));
        }
    }

    /**
     * @return The children as they are now; nodes whose children come from the server read them
     * here.
     */
    protected List<? extends StatsNode> readChildren() {
        // The default for nodes whose children are added directly: reload then copies the current
        // list unchanged.
        return children;
    }

    /**
     * @return The server's database this node belongs to.
     * @throws IllegalStateException when the connection is closed
     */
    protected MongoDatabase database() {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected");
        }
        // The database is the one named by the database node above. The check makes a closed
        // connection fail before any driver call.
        return getConnection().getDatabase(getDatabaseName());
    }

    /**
     * @return The node of that class and name among the old nodes, so it keeps its state and
     * children, else a new one.
     */
    protected static <T extends StatsNode> T reuse(List<? extends StatsNode> old, Class<T> type, String name,
            Supplier<T> create) {
        for (StatsNode node : old) {
            // The class must match exactly, so a subclass of type with the same name is not
            // reused, and the first match wins. For example, a new read listing "orders" finds the
            // old orders node and returns it with its children and marks.
            if (node.getClass() == type && node.getName().equals(name)) {
                return type.cast(node);
            }
        }
        return create.get();
    }

    public boolean hasStats() {
        return false;
    }

    /**
     * Hands the node's statistics to the consumer, read in the background unless read before.
     *
     * @param wipe Read them again even when read before.
     */
    public void loadStats(Consumer<StyledString> consumer, boolean wipe) {
        StyledString known = stats;
        // Cached text is handed back at once on the caller's thread. Otherwise the consumer is
        // called later on the new background thread, not the display thread.
        if (known != null && !wipe) {
            consumer.accept(known);
            return;
        }
        new NamedThread(() -> {
            StyledString text = new StyledString();
            try {
                readStats().forEach((key, value) -> {
                    if (text.length() > 0) {
                        text.append("\n");
                    }
                    text.append(key + ": ", StyledString.QUALIFIER_STYLER).append(format(key, value));
                });
                // Only a successful read is cached; a failed one shows its message but is read
                // again next time.
                stats = text;
            } catch (RuntimeException e) {
                Logger.warn(e, "Reading the statistics of {} failed", getName());
                text.append("Cannot read the statistics: " + e.getMessage());
            }
            consumer.accept(text);
        }, "stats-" + getName()).start();
    }

    /**
     * @return The statistics to show, by label, for a node with {@link #hasStats()}.
     */
    protected Map<String, Object> readStats() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no statistics");
    }

    private static String format(String key, Object value) {
        // A number under a key ending in Size is shown as bytes by ByteFormatter. Other numbers
        // except Double get digit grouping, for example 1234567 becomes "1,234,567" in an English
        // locale. Doubles and non-numbers use String.valueOf.
        if (value instanceof Number number && key.endsWith("Size")) {
            return ByteFormatter.format(number.longValue());
        }
        if (value instanceof Number number && !(value instanceof Double)) {
            return String.format("%,d", number.longValue());
        }
        return String.valueOf(value);
    }

    /**
     * @return The value of a statistics command's answer as a number, 0 when it has none.
     */
    protected static Number number(Document answer, String key) {
        Object value = answer.get(key);
        // A missing key and a non-numeric value both give the Integer 0.
        return value instanceof Number number ? number : 0;
    }

    @Override
    public String toString() {
        return getDocument();
    }
}
