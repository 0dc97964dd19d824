/*
 * When the filter combo changes, sets the FieldFilter whose ordinal equals the combo's selected
 * index on the masking settings.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class ModeSelectionListener extends SelectionAdapter {
	private final MaskingSettings target;
	private final TabContent owner;

	ModeSelectionListener(TabContent owner, MaskingSettings target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		List<FieldFilter> select = EnumSet.allOf(FieldFilter.class).stream()
				.filter(m -> m.ordinal() == owner.filterCombo.getSelectionIndex()).collect(Collectors.toList());

		// No selection (index -1) or an index beyond the enum's size matches no filter and throws.
		if (select.size() != 1) {
			throw new IllegalStateException("Invalid combo selection");
		}

		try {
			// A null target ignores the selection. Errors from setFilter are logged and not passed
			// on.
			if (target != null) {
				target.setFilter(select.get(0));
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}
}
