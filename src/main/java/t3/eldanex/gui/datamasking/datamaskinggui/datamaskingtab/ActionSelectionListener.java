/*
 * Bridges an SWT selection to the owning CommandBar. Each selection event calls the bar's
 * runAction with AddChildFieldAction's instance id, whatever widget raised it, and the event
 * object itself is ignored.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldAction;

/**
 * Runs the {@link AddChildFieldAction} on the owning {@link CommandBar} when selected.
 */
class ActionSelectionListener extends SelectionAdapter {

    final CommandBar owner;

    ActionSelectionListener(CommandBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runAction(AddChildFieldAction.instanceId);
    }
}
