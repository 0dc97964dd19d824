/*
 * One instance is shared by the query, sort and limit fields of an InputDataTab, and the editor's
 * active stage becomes STAGES whenever any of them gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;

/**
 * Focus listener of the query/sort/limit text widgets.
 */
class InputFocusListener extends FocusAdapter {

	final InputDataTab inputTab;

	InputFocusListener(InputDataTab tab) {
		this.inputTab = tab;
	}

	@Override
	public void focusGained(FocusEvent event) {
		inputTab.screen.activeStage = EditorStage.STAGES;
	}
}
