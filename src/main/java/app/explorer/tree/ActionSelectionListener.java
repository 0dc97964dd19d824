/*
 * Runs a stored action whenever an SWT widget is selected. The owner's beforeAction hook is called
 * first, every time, before the action runs.
 */
package app.explorer.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
    final Runnable action;
    final ActionOwner owner;

    ActionSelectionListener(ActionOwner owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.beforeAction();
        action.run();
    }
}
