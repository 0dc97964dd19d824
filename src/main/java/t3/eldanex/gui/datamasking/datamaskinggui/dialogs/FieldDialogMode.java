/*
 * Pairs each kind of field addition with the title the field dialog shows on its shell.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

/**
 * What the field dialog adds: a child of the selected field or a sibling of it.
 */
public enum FieldDialogMode {
    ADD_CHILD("Add Child Field"), ADD_SIBLING("Add Sibling Field");

    final String title;

    FieldDialogMode(String title) {
        this.title = title;
    }
}
