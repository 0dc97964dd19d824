/*
 * Static check that rejects a null or disconnected connection and a null or empty database or
 * collection name; all four conditions must hold.
 */
package eldanex.gui;

import t3.utils.connman.Connection;

/**
 * Whether a connection, database and collection name a collection that can be opened.
 */
final class ConnectionValidator {

    private ConnectionValidator() {
    }

    static boolean isValid(Connection connection, String database, String collection) {
        return connection != null && connection.isConnected() && database != null && !database.isEmpty()
                && collection != null && !collection.isEmpty();
    }
}
