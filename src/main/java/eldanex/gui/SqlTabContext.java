/*
 * Holds what a SQL tab opens on. All five values are fixed by the constructor and returned
 * unchanged by the getters. Nothing is checked, so a null argument, such as no collection, is
 * stored and returned as given.
 */
package eldanex.gui;

import t3.utils.connman.Connection;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * What a SQL tab opens on: the window, the tab stack it opens in, and a database of a connection
 * with, optionally, one of its collections.
 */
final class SqlTabContext {

    private final AppWindow appWindow;
    private final ImageLoader source;
    private final Connection connection;
    private final String database;
    private final String collection;

    SqlTabContext(AppWindow appWindow, ImageLoader source, Connection connection, String database, String collection) {
        this.appWindow = appWindow;
        this.source = source;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    AppWindow getAppWindow() {
        return appWindow;
    }

    /** The tab stack the SQL tab opens in. */
    ImageLoader getSource() {
        return source;
    }

    Connection getConnection() {
        return connection;
    }

    String getDatabase() {
        return database;
    }

    String getCollection() {
        return collection;
    }
}
