/*
 * Switches the output tab's editor screen to the STAGES stage whenever the widget it listens on is
 * selected.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.EditorStage;

/**
 * Show stages listener 
 */
class ShowStagesListener extends SelectionAdapter {

	final OutputTab tab;

	ShowStagesListener(OutputTab outputTab) {
		this.tab = outputTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.screen.stage = EditorStage.STAGES;
	}
}
