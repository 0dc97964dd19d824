package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that marks the {@link MapReduceEditor} as modified.
 */
class RefreshSelectionListener extends SelectionAdapter {

	final OutputTab owner;

	RefreshSelectionListener(OutputTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Only marks the editor modified; nothing on the output tab is changed here.
		this.owner.screen.setDirty(true);
	}
}
