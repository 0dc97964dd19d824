/*
 * Actions for choosing a source connection and resetting it.
 */
package t3.utils.export.ui;

/** Choosing and resetting the source connection of an import. */
public interface ConnectionActions {
    void onChooseConnection();

    void onResetConnection();
}
