/*
 * Holds the value type that describes what a connection-tree selection refers to.
 */
package t3.utils;

import t3.utils.connman.Connection;

/**
 * What a selection in the connection tree points at.
 */
public final class Selections {

    private Selections() {
    }

    /**
     * A selected connection, database or collection: the database and collection names are null
     * when the selection is above them.
     */
    public static class CollectionStatistics {

        /**
         * All three are set once in the constructor and exposed as public final fields, so a
         * selection cannot change after it is made.
         */
        public final Connection connection;
        public final String databaseName;
        public final String collectionName;

        public CollectionStatistics(Connection connection, String databaseName, String collectionName) {
            this.connection = connection;
            this.databaseName = databaseName;
            this.collectionName = collectionName;
        }
    }
}
