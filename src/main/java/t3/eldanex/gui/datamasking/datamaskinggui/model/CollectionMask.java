/*
 * An immutable reference to one collection: the connection it lives on, plus its database and
 * collection names. Instances are made through create.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.model;

import t3.utils.connman.Connection;

/**
 * A collection of a connection that a masking unit reads from or writes to.
 */
public class CollectionMask {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    private CollectionMask(Connection connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public static CollectionMask create(Connection connection, String databaseName, String collectionName) {
        return new CollectionMask(connection, databaseName, collectionName);
    }

    /** The connection of the collection. */
    public Connection getConfig() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String toString() {
        // Gives the two names joined by a dot, e.g. "sales.orders", without the connection.
        return databaseName + "." + collectionName;
    }
}
