/*
 * Keeps a tab's use-in-job flag in step with its 'use' checkbox: each click copies the checkbox
 * selection into the tab, marks the editor dirty and notifies listeners.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener of the use check boxes.
 */
class ToggleSelectionListener extends SelectionAdapter {

	final ParametersTab owner;

	ToggleSelectionListener(ParametersTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.setUseInJob(owner.useCheckBox.getSelection());
		owner.screen.setDirty(true);
		owner.notifyChanged();
	}
}
