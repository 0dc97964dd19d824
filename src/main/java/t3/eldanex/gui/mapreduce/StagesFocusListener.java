package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;

/**
 * Focus listener that marks the stages as active and refreshes the editor's actions.
 */
class StagesFocusListener extends FocusAdapter {

	final MapReduceEditor editor;

	StagesFocusListener(MapReduceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusGained(FocusEvent evt) {
		// Unlike the other focus listeners, this one also refreshes the editor's actions after
		// switching the stage.
		editor.activeStage = EditorStage.STAGES;
		editor.refreshActions();
	}
}
