/*
 * Refreshes the owning masking panel whenever the widget is selected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
	private final MaskingPanel owner;

	RefreshSelectionListener(MaskingPanel owner){
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.refresh();
	}
}
