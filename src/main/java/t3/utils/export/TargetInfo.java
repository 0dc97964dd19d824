/*
 * Supplies the texts of an import's target summary: names of the source, connection, database and
 * collection, two description lines, a validation message and the read-only lock. Implementers may
 * build the two description lines from a Connection with the default methods, which give null when
 * no connection is chosen.
 */
package t3.utils.export;

import t3.utils.connman.Connection;

/** What an import's target summary shows: source, target connection, database and collection. */
public interface TargetInfo {
    String getSourceName();

    String getConnectionName();

    String getDatabaseName();

    String getCollectionName();

    String getConnectionDescription();

    String getServerDescription();

    String getValidationMessage();

    boolean isReadOnlyLocked();

    /** The connection's name, or null without one. */
    default String describeConnection(Connection connection) {
        return connection == null ? null : connection.getConnectionInfo().getDisplayName();
    }

    /** The server the connection reaches, or null without one. */
    default String describeServer(Connection connection) {
        return connection == null ? null : connection.getUri();
    }
}
