/*
 * Keeps at most one connection for a saved server: getConnection opens it on first use and returns
 * that same one until release closes it, after which the next getConnection opens a fresh one.
 * Both methods lock the provider, so two threads never open two connections at once.
 */
package t3.utils.connman.provider;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;

/**
 * Opens a connection of its own to a saved server when one is asked for, and closes it again on
 * release, so a long-running task does not share the connection the user works with.
 */
public class ConnectionProvider {
    private final ConnectionInfo info;
    private Connection connection;

    public ConnectionProvider(ConnectionInfo info) {
        this.info = info;
    }

    public ConnectionInfo getInfo() {
        return info;
    }

    /**
     * The provider's connection, connected on the first call.
     */
    public synchronized Connection getConnection() throws ConnectionException {
        if (connection == null) {
            Connection opened = new Connection(info);
            opened.connect();
            // The field is set only after connect returns, so a failed connect leaves it null and
            // the next call tries again.
            connection = opened;
        }
        return connection;
    }

    /**
     * Closes the connection getConnection opened, if any.
     */
    public synchronized void release() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
