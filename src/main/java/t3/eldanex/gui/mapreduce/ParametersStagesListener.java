package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.EditorStage;

/**
 * Switches the editor to the stages view when the checkbox is selected.
 * 
 */
class ParametersStagesListener extends SelectionAdapter {

	final ParametersTab tab;

	ParametersStagesListener(ParametersTab parametersTab) {
		this.tab = parametersTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs on every toggle of the use checkbox, after the toggle listener registered before
		// it.
		tab.screen.stage = EditorStage.STAGES;
	}
}
