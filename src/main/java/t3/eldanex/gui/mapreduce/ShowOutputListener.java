/*
 * On selection, sets the stage to the top-level tab, then sends a show-output request to whichever
 * tab is selected in the editor's tab folder. If no tab is selected, or the selected control
 * cannot preview, nothing happens beyond the stage change.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.EditorStage;

class ShowOutputListener extends SelectionAdapter {

	final MapReduceEditor screen;

	ShowOutputListener(MapReduceEditor editor) {
		this.screen = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		screen.stage = EditorStage.TOP_LEVEL_TAB;
		CTabItem item = screen.tabFolder.getSelection();
		if (item != null) {
			Control c = item.getControl();
			if (c instanceof InputOutputPreviewable) {
				((InputOutputPreviewable) c).showOutput();
			}
		}
	}
}
