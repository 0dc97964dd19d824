/*
 * Renders masking units in a column as their source collection's text. Disabled units are drawn in
 * the table's foreground color at alpha 100, and enabled units use the default color.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorUtil;
import t3.utils.swt.StyledColumnLabelProvider;

class MaskingLabelProvider extends StyledColumnLabelProvider {
	private final MaskingView host;

	MaskingLabelProvider(MaskingView host) {
		this.host = host;
	}

	@Override
	public StyledString getStyledText(Object element) {
		// Any element that is not a masking unit gets an empty label.
		if (!(element instanceof MaskingUnit))
			return new StyledString("");

		MaskingUnit unit = (MaskingUnit) element;
		return new StyledString(unit.getSourceCollection().toString());
	}

	@Override
	public Color getForeground(Object element) {
		if (!(element instanceof MaskingUnit))
			return null;

		MaskingUnit unit = (MaskingUnit) element;
		// A null color leaves enabled units in the viewer's default foreground. Disabled ones take
		// the table's current foreground at alpha 100.
		return unit.isEnabled() ? null : ColorUtil.withAlpha(host.panel.viewer.getTable().getForeground(), 100);
	}
}
