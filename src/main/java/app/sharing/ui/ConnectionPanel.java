/*
 * Actions a shared connection's panel offers: edit or delete it.
 */
package app.sharing.ui;

/**
 * A connection shown in a sharing dialog, with its edit and delete buttons.
 */
interface ConnectionPanel {

    void edit();

    void delete();
}
