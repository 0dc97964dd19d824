/*
 * Clears the raw output view of the IntelliShellTab it was given whenever the widget it listens to
 * is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Empties the raw shell output tab.
 */
class ClearSelectionListener extends SelectionAdapter {

    final IntelliShellTab owner;

    ClearSelectionListener(IntelliShellTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearOutputView();
    }
}
