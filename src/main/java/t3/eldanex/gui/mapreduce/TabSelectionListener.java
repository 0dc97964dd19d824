/*
 * Handles selection in the stages tab folder. It selects the stage for the chosen item, then makes
 * STAGES the active part, activates the stages and notifies listeners.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.EditorStage;

/**
 * Tab selection listener on the editor widget.
 */
class TabSelectionListener extends SelectionAdapter {

	final MapReduceEditor editor;

	TabSelectionListener(MapReduceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		Widget selected = evt.item;
		// A null or non-CTabItem item skips stage selection but still activates the stages.
		if (selected instanceof CTabItem) {
			editor.selectStage((CTabItem) selected);
		}
		editor.activeStage = EditorStage.STAGES;
		editor.activateStages(true);
		editor.notifyChanged();
	}
}
