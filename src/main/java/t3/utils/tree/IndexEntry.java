/*
 * Holder of an index's connection, database, collection and index name, all fixed when it is made.
 * It has no equals or hashCode of its own, so two entries for the same index are different keys in
 * a set or map.
 */
package t3.utils.tree;

import t3.utils.connman.Connection;

/**
 * An index named by where it lives, as it is copied and pasted between collections.
 */
public class IndexEntry {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;
    private final String indexName;

    public IndexEntry(Connection connection, String databaseName, String collectionName, String indexName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexName = indexName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getIndexName() {
        return indexName;
    }
}
