/*
 * An immutable value that names a table by connection id, library and table name, made through the
 * factory of. Equality and the hash code use all three parts and allow nulls, so equal picks match
 * in sets and maps.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.UUID;

/**
 * A collection (table) of a database (library) of a connection, picked as a masking target.
 */
public class TargetCollection {

    private final UUID connectionId;
    private final String library;
    private final String tableName;

    private TargetCollection(UUID connectionId, String library, String tableName) {
        this.connectionId = connectionId;
        this.library = library;
        this.tableName = tableName;
    }

    public static TargetCollection of(UUID connectionId, String library, String tableName) {
        return new TargetCollection(connectionId, library, tableName);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getLibrary() {
        return library;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Joins library and table with a dot, e.g. HR and EMP give "HR.EMP". The connection is left
     * out, so tables on two connections can show the same name.
     */
    public String getDisplayName() {
        return library + "." + tableName;
    }

    @Override
    public boolean equals(Object o) {
        // The pattern-matching instanceof is false for null, so equals(null) returns false.
        return o instanceof TargetCollection t && java.util.Objects.equals(connectionId, t.connectionId)
                && java.util.Objects.equals(library, t.library) && java.util.Objects.equals(tableName, t.tableName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(connectionId, library, tableName);
    }
}
