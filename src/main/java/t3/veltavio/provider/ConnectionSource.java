/*
 * Separates work on a database from where its DatabaseConnection comes from. Callers acquire a
 * connection, work on it, then call release. getConnectionInfo gives the SqlConnector that
 * describes the database.
 */
package t3.veltavio.provider;

import t3.utils.connman.ConnectionException;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;

/**
 * Gives a SQL connection to work on, and takes it back when the work is done.
 */
public interface ConnectionSource {

    DatabaseConnection acquire() throws InterruptedException, ConnectionException;

    /**
     * Ends the work begun by acquire; each implementation decides what happens to the connection.
     */
    void release();

    /** The database the connections are of. */
    SqlConnector getConnectionInfo();
}
