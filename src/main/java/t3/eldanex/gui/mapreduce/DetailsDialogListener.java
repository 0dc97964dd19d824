/*
 * When the details button is pressed, asks the adder's main window to show its details dialog,
 * parented on that window's own shell.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DetailsDialogListener extends SelectionAdapter {
	final DetailsButtonAdder adder;

	DetailsDialogListener(DetailsButtonAdder detailsButtonAdder) {
		this.adder = detailsButtonAdder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		adder.window.showDetails(adder.window.getShell());
	}
}
