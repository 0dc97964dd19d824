/*
 * Carries the shared connection whose open and refresh methods a sharing dialog's buttons call.
 */
package app.sharing.ui;

/**
 * The shared connection a sharing dialog's open and refresh buttons act on.
 */
class ShareContext {

    /** A shared connection: it can be opened and read again. */
    interface SharedConnection {
        void open();

        void refresh();
    }

    final SharedConnection connection;

    ShareContext(SharedConnection connection) {
        this.connection = connection;
    }
}
