/*
 * Adapts a connection that is already open to ConnectionSource. acquire always returns that same
 * connection and release does nothing, so the wrapper never closes it.
 */
package t3.veltavio.provider;

import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;

/**
 * A connection already open, given as a {@link ConnectionSource}; its owner closes it.
 */
public class ConnectionWrapper implements ConnectionSource {

    private final DatabaseConnection connection;

    public ConnectionWrapper(DatabaseConnection connection) {
        this.connection = connection;
    }

    @Override
    public DatabaseConnection acquire() {
        return connection;
    }

    @Override
    public void release() {
    }

    @Override
    public SqlConnector getConnectionInfo() {
        // The connector is taken from the connection itself.
        return connection.getConnector();
    }
}
