/*
 * Holds one tab's context as immutable values: every field is final and of an immutable type, and
 * nothing is checked, so any of them may be null.
 */
package t3.mcp.targets;

import java.util.UUID;

/**
 * An open tab the AI helper can take as context: its id, name and kind, whether it is read-only,
 * the id of its connection, its scope (the collection, "db.collection", or the database), its
 * database and its connection's URI.
 */
public class McpTarget {
    /**
     * The tab's id, stable only while the tab stays open.
     */
    private final UUID id;
    private final String displayName;
    private final TabKind kind;
    private final boolean readOnly;
    /**
     * The connection's UUID in string form, or null when the tab has no connection.
     */
    private final String connectionId;
    private final String scope;
    private final String databaseName;
    /**
     * Comes from the same connection as connectionId, so the two are null together.
     */
    private final String connectionUri;

    public McpTarget(UUID id, String displayName, TabKind kind, boolean readOnly, String connectionId, String scope,
            String databaseName, String connectionUri) {
        this.id = id;
        this.displayName = displayName;
        this.kind = kind;
        this.readOnly = readOnly;
        this.connectionId = connectionId;
        this.scope = scope;
        this.databaseName = databaseName;
        this.connectionUri = connectionUri;
    }

    public UUID getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public TabKind getKind() {
        return kind;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String connectionId() {
        return connectionId;
    }

    public String getScope() {
        return scope;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getConnectionUri() {
        return connectionUri;
    }
}
