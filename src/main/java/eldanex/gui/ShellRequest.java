/*
 * Describes one IntelliShell opening. The connection and database are fixed by forConnection,
 * while each with method sets an optional field on the same object and returns it, so calls chain
 * and a later call replaces an earlier value. Fields that are never set stay null, and the getters
 * return them as they are. The colour is held as a supplier and only called when getColor is read.
 */
package eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.intellishell.ShellOperation;
import t3.utils.connman.Connection;
import t3.utils.connman.hosts.HostInfo;

/**
 * A request to open IntelliShell on a connection and database, built fluently: the operation it
 * starts with on a named collection, user or role, the replica member to connect to directly, and
 * the colour of its tab.
 */
public final class ShellRequest {

    private final Connection connection;
    private final String databaseName;
    /**
     * Set together with collectionName by withOperation, so the two are always replaced as a pair.
     */
    private ShellOperation operation;
    private String collectionName;
    private HostInfo host;
    private Supplier<Color> color;

    /**
     * Private, so forConnection is the only way to make one.
     */
    private ShellRequest(Connection connection, String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
    }

    /**
     * @param databaseName The database the shell uses; null for the server's default.
     */
    public static ShellRequest forConnection(Connection connection, String databaseName) {
        return new ShellRequest(connection, databaseName);
    }

    /**
     * @param operation Null to start with an empty shell.
     * @param name The collection, view, user or role the operation is about.
     */
    public ShellRequest withOperation(ShellOperation operation, String name) {
        this.operation = operation;
        this.collectionName = name;
        return this;
    }

    /**
     * @param host The replica set member to connect to instead of the connection's servers; may be null.
     */
    public ShellRequest withHost(HostInfo host) {
        this.host = host;
        return this;
    }

    public ShellRequest withColor(Supplier<Color> color) {
        this.color = color;
        return this;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public ShellOperation getOperation() {
        return operation;
    }

    /**
     * @return The name the operation is about (a collection, view, user or role).
     */
    public String getCollectionName() {
        return collectionName;
    }

    public HostInfo getHost() {
        return host;
    }

    /**
     * @return The colour of the shell's tab, read when the tab is made; null when none was given.
     */
    public Color getColor() {
        // The supplier is called on every getColor call and the result is not kept, so two calls
        // may give different Color objects.
        return color == null ? null : color.get();
    }
}
