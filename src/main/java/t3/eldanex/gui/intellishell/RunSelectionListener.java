/*
 * Runs the owning panel's action each time the listened widget is selected; the event's contents
 * are not read.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
    RunSelectionListener(IntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.action.run();
    }

    final IntelliShellPanel owner;
}
