/*
 * Shows each DisplayItem's target file path as the column text and leaves the colour to the
 * default provider.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;

public class TargetNameLabelProvider extends ColumnLabelProvider {

	public TargetNameLabelProvider() {

	}

	@Override
	public String getText(Object element) {
		final DisplayItem displayItem = (DisplayItem) element;
		// For a NumberedScriptUnit this is empty without a target, or the recorded invalid path
		// when the target is invalid.
		return displayItem.getTargetFilePath();
	}
		@Override
		public Color getForeground(Object element) {
			return super.getForeground(element);
		}
}
