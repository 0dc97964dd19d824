/*
 * Reports whether a part is connected and which connection it holds.
 */
package eldanex.gui;

import t3.utils.connman.Connection;

/**
 * A part that works on a connection of its own, which it closes when it is disposed.
 */
interface ConnectedTarget {

    boolean isConnected();

    Connection getConnection();
}
