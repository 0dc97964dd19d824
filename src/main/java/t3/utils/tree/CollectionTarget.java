/*
 * Immutable record of what a tab or action acts on; the get methods give the components under the
 * names callers use.
 */
package t3.utils.tree;

import t3.utils.connman.Connection;

/**
 * What a tab or action works on: a connection, and optionally a database and a collection of it.
 *
 * @param details What the caller adds about the collection, such as its kind or the fields of an
 *                index to paste; may be null.
 */
public record CollectionTarget(Connection connection, String databaseName, String collectionName, Object details) {

    public Connection getConnection() {
        return connection;
    }

    /**
     * Gives the database's name, not a database node.
     */
    public String getDatabase() {
        return databaseName;
    }

    public String getCollection() {
        return collectionName;
    }
}
