/*
 * Resets the whole map-reduce editor each time the widget it is attached to is selected, and holds
 * no state beyond the editor reference.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that resets the {@link MapReduceEditor}.
 */
class ResetSelectionListener extends SelectionAdapter {

	final MapReduceEditor editor;

	ResetSelectionListener(MapReduceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		editor.reset();
	}
}
