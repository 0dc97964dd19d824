/*
 * Keeps one database's JDBC URL, credentials and SqlFormat, and opens connections through
 * DriverManager. As a ConnectionSource, acquire opens a connection and release closes it, so
 * callers pair the two calls. attach and detach are synchronized on the connector and share the
 * single attached field. getConnectionInfo returns the connector itself.
 */
package t3.veltavio.connector;

import java.sql.DriverManager;
import java.sql.SQLException;

import t3.utils.connman.ConnectionException;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.provider.ConnectionSource;

/**
 * A SQL database reached over JDBC: its URL, user and password, and the format its statements
 * are written in. One connection is attached at a time.
 */
public class SqlConnector implements ConnectionSource {

    private final SqlFormat dialect;
    private final String url;
    private final String user;
    private final String password;
    /**
     * The connection the last attach opened; detach closes it and sets the field back to null.
     */
    private DatabaseConnection attached;

    public SqlConnector(SqlFormat dialect, String url, String user, String password) {
        this.dialect = dialect;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /** The JDBC URL; null for a connector that only writes scripts. */
    public String getUrl() {
        return url;
    }

    public SqlFormat getDialect() {
        return dialect;
    }

    @Override
    public DatabaseConnection acquire() throws InterruptedException, ConnectionException {
        return attach();
    }

    @Override
    public void release() {
        detach();
    }

    @Override
    public SqlConnector getConnectionInfo() {
        return this;
    }

    /** The URL, with the user when asked. */
    public String getDisplayName(boolean withUser) {
        // For example, user "app" and URL "jdbc:x" give "app on jdbc:x".
        return withUser ? user + " on " + url : url;
    }

    /** Opens the connection. */
    public synchronized DatabaseConnection attach() throws InterruptedException, ConnectionException {
        try {
            // Each call opens a new JDBC connection and keeps it as the attached one.
            attached = new DatabaseConnection(this, DriverManager.getConnection(url, user, password));
            return attached;
        } catch (SQLException ex) {
            // The SQLException becomes a ConnectionException whose message names the URL that
            // failed.
            throw new ConnectionException("Could not connect to " + url + ": " + ex.getMessage(), ex);
        }
    }

    /** Closes the attached connection. */
    public synchronized void detach() {
        // With nothing attached, detach does nothing, so a second release is harmless.
        if (attached != null) {
            attached.close();
            attached = null;
        }
    }
}
