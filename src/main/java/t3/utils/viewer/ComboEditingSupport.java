/*
 * Lets a viewer column be edited by picking from a list of choices that depends on the element.
 * Subclasses supply the choices, their labels, and how the element's choice is read and written,
 * and canEdit still comes from them. This class builds a fresh read-only combo editor for each
 * edit.
 */
package t3.utils.viewer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell by choosing one of a list of values in a read-only combo.
 */
public abstract class ComboEditingSupport extends EditingSupport {

    protected ComboEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract Object[] getChoices(Object element);

    protected abstract Object getChoice(Object element);

    protected abstract void setChoice(Object element, Object value);

    protected abstract String getChoiceLabel(Object value);

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The viewer's control must be a Composite, such as a table or tree. READ_ONLY keeps typed
        // text out, so only listed choices can be picked.
        ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
        editor.setContentProvider(ArrayContentProvider.getInstance());
        editor.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object value) {
                return getChoiceLabel(value);
            }
        });
        editor.setInput(getChoices(element));
        return editor;
    }

    @Override
    protected Object getValue(Object element) {
        return getChoice(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
        // A null value, as from a combo with nothing selected, leaves the element's choice
        // unchanged.
        if (value != null) {
            setChoice(element, value);
        }
    }
}
