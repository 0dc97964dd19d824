/*
 * Immutable holder of what an aggregation editor needs when it opens: the window, the tab stack,
 * the database and collection, the connection and whether to run at once. All fields are set once
 * in the constructor and only read back through getters.
 */
package eldanex.gui;

import t3.utils.connman.Connection;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * What an aggregation editor opens on: the window, the tab stack it opens in, and the collection
 * of a connection.
 */
final class ViewContext {

    private final AppWindow appWindow;
    private final ImageLoader source;
    private final String database;
    private final String collection;
    /**
     * The connection the database and collection belong to; getTargetConnection returns it.
     */
    private final Connection connection;
    /** Whether the editor runs its pipeline once open. */
    private final boolean autoExecute;

    ViewContext(AppWindow appWindow, ImageLoader source, String database, String collection, Connection connection,
            boolean autoExecute) {
        this.appWindow = appWindow;
        this.source = source;
        this.database = database;
        this.collection = collection;
        this.connection = connection;
        this.autoExecute = autoExecute;
    }

    AppWindow getAppWindow() {
        return appWindow;
    }

    /** The tab stack the editor opens in. */
    ImageLoader getSource() {
        return source;
    }

    String getDatabase() {
        return database;
    }

    String getCollection() {
        return collection;
    }

    Connection getTargetConnection() {
        return connection;
    }

    boolean isAutoExecute() {
        return autoExecute;
    }
}
