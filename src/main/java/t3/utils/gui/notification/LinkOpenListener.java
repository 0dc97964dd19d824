/*
 * Selection listener that opens the selected link's text with the system program registered for
 * it, through Program.launch.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkOpenListener extends SelectionAdapter {

	final StackableDialog dialog;
	
	LinkOpenListener(final StackableDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Selections that carry no link text do nothing.
		if(null != event.text) {
			Program.launch(event.text);
		}
	}
}
