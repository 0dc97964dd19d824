/*
 * When its menu item is selected, clears the owner tab's notices and then asks the tab's host to
 * restart the shell.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Use legacy shell" item: restarts the tab's shell process, as its tooltip says.
 */
class LegacyShellSelectionListener extends SelectionAdapter {

    final IntelliShellTab owner;

    LegacyShellSelectionListener(IntelliShellTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearNotices();
        owner.host.restartShell();
    }
}
