/*
 * Reacts to a new type choice by rebuilding the dialog's value editor and fallback editor.
 * Afterwards the Convert choice is enabled only when the new type differs from originalType.
 */
package t3.utils.docsview.valueedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.FieldType;

/**
 * A new type gets new value and fallback editors holding the field's value converted to it. Convert
 * is offered only for a type other than the field's own.
 */
class TypeComboListener extends SelectionAdapter {
    final EditValueDialog dialog;

    TypeComboListener(EditValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The type is read from the combo once, before any editor is rebuilt.
        FieldType type = dialog.getSelectedType();
        // Back to Force while the editors are replaced, so validation never looks at a missing one.
        dialog.setEditingEnabled(false);
        dialog.setupValueEditor();
        dialog.rebuildConvertEditor();
        dialog.setEditingEnabled(type != dialog.originalType);
    }
}
