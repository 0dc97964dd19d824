package eldanex.gui;

import t3.utils.connman.Connection;

/**
 * A node of the connection tree as an administration target: its connection, its namespace, and
 * the name of the user or role it stands for (null when the target is the whole namespace).
 */
record AdminTarget(Connection connection, String namespace, String name) {
}
