/*
 * When selected, clears the owner tab's notices and then asks the tab's host to restart the shell.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restarts the tab's shell, with its notices cleared.
 */
class RestartSelectionListener extends SelectionAdapter {

    final IntelliShellTab owner;

    RestartSelectionListener(IntelliShellTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearNotices();
        owner.host.restartShell();
    }
}
