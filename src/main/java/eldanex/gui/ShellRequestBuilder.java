/*
 * Gathers the settings for opening IntelliShell through chained setters that change this object
 * and return it; the code that opens the shell then reads them back through the getters. The
 * connection is stored as an id and only matched to an open connection when getConnection is
 * called, so the answer depends on which connections are open at that moment. The tab handler is
 * fixed by create, while the error handler is given to create and may be replaced later. Every
 * setting never given stays null.
 */
package eldanex.gui;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.intellishell.IntelliShellPanel;
import t3.eldanex.gui.intellishell.ShellOperation;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.editor.tabs.EditorTab;

/**
 * A request to open IntelliShell, built fluently: the open connection and database it works on,
 * the operation it starts with, the query and script it starts from, the composite it is embedded
 * in (none for a tab of its own) and the handlers told of the new tab, the new panel and failures.
 */
public final class ShellRequestBuilder {

    /**
     * Final because only create sets it.
     */
    private final Consumer<EditorTab> tabOpenedHandler;
    /**
     * Not final because withErrorHandler may replace the handler given to create.
     */
    private Consumer<Exception> errorHandler;
    private Consumer<IntelliShellPanel> shellPanelHandler;
    /**
     * An id rather than a Connection, so the open connection is looked up on each getConnection
     * call.
     */
    private UUID connectionId;
    private String databaseName;
    private ShellOperation operation;
    private String collectionName;
    /**
     * Held as a supplier and never called here; whoever reads getQuerySupplier decides when the
     * text is taken.
     */
    private Supplier<String> querySupplier;
    private String initialScript;
    private Composite parentComposite;

    private ShellRequestBuilder(Consumer<EditorTab> tabOpenedHandler, Consumer<Exception> errorHandler) {
        this.tabOpenedHandler = tabOpenedHandler;
        this.errorHandler = errorHandler;
    }

    /**
     * @param tabOpenedHandler Told of the shell's new tab once it is selected.
     * @param errorHandler Told of every failure to open the shell.
     */
    public static ShellRequestBuilder create(Consumer<EditorTab> tabOpenedHandler, Consumer<Exception> errorHandler) {
        return new ShellRequestBuilder(tabOpenedHandler, errorHandler);
    }

    /**
     * @param connectionId The id of the saved connection, which must be open.
     * @param databaseName The database the shell uses; null for the server's default.
     */
    public ShellRequestBuilder forDatabase(UUID connectionId, String databaseName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        return this;
    }

    /**
     * @param operation Null to start with an empty shell.
     * @param name The collection, view, user or role the operation is about.
     */
    public ShellRequestBuilder withOperation(ShellOperation operation, String name) {
        // Calling it again replaces both the operation and the name; a null operation still sets
        // the name.
        this.operation = operation;
        this.collectionName = name;
        return this;
    }

    /**
     * @param querySupplier Gives the query, as shell code, that a find operation starts with.
     */
    public ShellRequestBuilder withQuery(Supplier<String> querySupplier) {
        this.querySupplier = querySupplier;
        return this;
    }

    /**
     * Replaces the handler given to create; passing null leaves no handler at all.
     */
    public ShellRequestBuilder withErrorHandler(Consumer<Exception> errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public ShellRequestBuilder withShellPanelHandler(Consumer<IntelliShellPanel> shellPanelHandler) {
        this.shellPanelHandler = shellPanelHandler;
        return this;
    }

    /**
     * @param initialScript The script the shell's editor starts with, in place of the operation's.
     */
    public ShellRequestBuilder withInitialScript(String initialScript) {
        this.initialScript = initialScript;
        return this;
    }

    /**
     * @param parentComposite The composite to embed the shell in, instead of opening a tab for it.
     */
    public ShellRequestBuilder withParentComposite(Composite parentComposite) {
        this.parentComposite = parentComposite;
        return this;
    }

    /**
     * @return The open connection of the requested connection id, or null when it is not open.
     */
    public Connection getConnection() {
        // Without forDatabase, the id is null and the answer is null without looking at any
        // connection.
        if (connectionId == null) {
            return null;
        }
        // A linear scan of the manager's open connections in which the first match wins; calling
        // equals on the requested id means a connection whose id is null simply fails to match.
        for (Connection connection : ConnectionManager.getInstance().getConnections()) {
            if (connectionId.equals(connection.getConnectionInfo().getId())) {
                return connection;
            }
        }
        // A closed or unknown connection gives null, which callers must handle.
        return null;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public ShellOperation getOperation() {
        return operation;
    }

    /**
     * @return The supplier of the starting query; null when none was given.
     */
    public Supplier<String> getQuerySupplier() {
        return querySupplier;
    }

    public String getInitialScript() {
        return initialScript;
    }

    public Composite getParentComposite() {
        return parentComposite;
    }

    public Consumer<Exception> getErrorHandler() {
        // Whatever create or withErrorHandler set last, which may be null.
        return errorHandler;
    }

    public Consumer<EditorTab> getTabOpenedHandler() {
        return tabOpenedHandler;
    }

    /**
     * @return The handler told of the new panel; null when none was given.
     */
    public Consumer<IntelliShellPanel> getShellPanelHandler() {
        return shellPanelHandler;
    }
}
