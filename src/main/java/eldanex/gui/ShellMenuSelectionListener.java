/*
 * On selection, asks the owner's application window to show the menu registered under the name
 * "shellMenu".
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuSelectionListener extends SelectionAdapter {

	final ShellMenuHost owner;

	ShellMenuSelectionListener(ShellMenuHost owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.showMenu("shellMenu");
	}
}
