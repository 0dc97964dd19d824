/*
 * Gives a column a plain text cell editor, while subclasses still decide canEdit, getValue and
 * setValue. getValue must give a String, since a TextCellEditor holds text.
 */
package t3.utils.viewer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell's value in a text field.
 */
public abstract class TextEditingSupport extends EditingSupport {

    protected TextEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new TextCellEditor((Composite) getViewer().getControl());
    }
}
