package eldanex.gui;

import t3.utils.connman.Connection;

/**
 * A database of a connection that a tab works on, and optionally a collection of it.
 *
 * @param collection Null when the whole database is meant.
 */
public record DatabaseTarget(Connection connection, String database, String collection) {
}
