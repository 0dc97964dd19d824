package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;

/**
 * Focus listener that marks the stages as the editor's active part.
 */
class OutputFocusListener extends FocusAdapter {

	final OutputTab owner;

	OutputFocusListener(OutputTab owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent evt) {
		// Only sets the active stage; the editor's actions are not refreshed here.
		owner.screen.activeStage = EditorStage.STAGES;
	}
}
