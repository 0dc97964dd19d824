/*
 * When the finalize() function editor gains focus, this listener sets the owning editor's active
 * stage to STAGES through the tab's screen reference.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;

/**
 * Focus listener of the finalize() function editor.
 */
class FinalizeFocusListener extends FocusAdapter {

	final FinalizeTab finalizeTab;

	FinalizeFocusListener(FinalizeTab tab) {
		this.finalizeTab = tab;
	}

	@Override
	public void focusGained(FocusEvent event) {
		finalizeTab.screen.activeStage = EditorStage.STAGES;
	}
}
