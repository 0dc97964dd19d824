/*
 * Base for editors that move one EditableValue between a dialog's widgets and its label.
 */
package app.sharing.ui;

import t3.datamasking.EditableValue;

/**
 * Edits one value of a dialog: builds it from the widgets, writes it back to them and shows it as
 * a label.
 */
abstract class ValueEditor {

    abstract EditableValue createValue();

    abstract void applyValue(EditableValue value);

    abstract void updateLabel(String label);
}
