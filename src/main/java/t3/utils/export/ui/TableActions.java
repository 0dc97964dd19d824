/*
 * Actions for choosing and clearing the source table of an import.
 */
package t3.utils.export.ui;

/** Choosing and clearing the source table of an import. */
public interface TableActions {
    void selectTable();

    void clearTable();
}
