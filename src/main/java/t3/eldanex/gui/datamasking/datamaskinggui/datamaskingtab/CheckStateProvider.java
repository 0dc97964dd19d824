/*
 * Tells a checkbox viewer which rows to tick: a row is checked only when it is an enabled
 * MaskingUnit, and no row is ever grayed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider {

	private final MaskingView host;

	CheckStateProvider(MaskingView host) {
		this.host = host;
	}

	@Override
	public boolean isChecked(Object element) {
		// Any element that is not a MaskingUnit shows as unchecked.
		if (!(element instanceof MaskingUnit))
			return false;

		return ((MaskingUnit) element).isEnabled();
	}

	@Override
	public boolean isGrayed(Object element) {
		return false;
	}
}
