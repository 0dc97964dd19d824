/*
 * Static checks on the names a node supplies, built on StringUtils.isBlank.
 */
package eldanex.gui;

import org.apache.commons.lang3.StringUtils;

import t3.utils.connman.Connection;

/**
 * Checks on what a selected node names: its connection, database and collection.
 */
final class NodeChecks {

    private NodeChecks() {
    }

    /** Whether the name is null, empty or only white space. */
    static boolean isBlank(String name) {
        return StringUtils.isBlank(name);
    }

    /** Whether the target names a connection, a database and a collection. */
    static boolean isValidTarget(Connection connection, String database, String collection) {
        // Example: a connection with database "db" and collection " " is not a valid target,
        // because the collection is blank.
        return connection != null && !isBlank(database) && !isBlank(collection);
    }
}
