/*
 * Renders the unit number column, where only NumberedScriptUnit elements get text: their number
 * written in decimal.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;
import t3.eldanex.gui.model.NumberedScriptUnit;

public class UnitNumberLabelProvider extends ColumnLabelProvider {

	public UnitNumberLabelProvider() {
		super();
	}

	@Override
	public String getText(Object element) {
		final DisplayItem displayItem = (DisplayItem) element;
		if (displayItem instanceof NumberedScriptUnit) {
			return Integer.toString(((NumberedScriptUnit)displayItem).getNumber());
		}
		// Any other DisplayItem gets no number text, though the cast above still requires a
		// DisplayItem.
		return null;
	}
	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}
}
