/*
 * Pairs a connection with a database name; getConnection returns the same value as the record's
 * own accessor.
 */
package eldanex.gui;

import t3.utils.connman.Connection;

/**
 * A database of a connection whose views or items a tab or an action works on.
 */
public record ViewTarget(Connection connection, String database) {

    public Connection getConnection() {
        return connection;
    }
}
