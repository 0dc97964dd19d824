/*
 * Supplies a viewer column's tooltip and styled cell text from each DisplayItem element, so the
 * unit label can show separately styled segments.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;

public class ScriptUnitLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

	public ScriptUnitLabelProvider() {
	}

	@Override
	public String getToolTipText(Object element) {
		// The cast assumes every element in the viewer is a DisplayItem; any other type throws
		// ClassCastException.
		return ((DisplayItem)element).getTooltip();
	}
	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}

	@Override
	public StyledString getStyledText(final Object element) {
		// Used in place of getText when this provider is wrapped in a
		// DelegatingStyledCellLabelProvider.
		return ((DisplayItem)element).getStyledLabel();
	}

}
