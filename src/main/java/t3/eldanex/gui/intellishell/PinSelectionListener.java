/*
 * Copies the Pin tool item's check state into the host's pin-new-results setting when the item is
 * selected, then runs the owner's pinUpdater.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Sets whether new result tabs are pinned from the check state of the Pin item.
 */
class PinSelectionListener extends SelectionAdapter {

    final IntelliShellTab owner;
    final ToolItem item;

    PinSelectionListener(IntelliShellTab owner, ToolItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.host.setPinNewResults(item.getSelection());
        // The updater runs only after the host holds the new setting.
        owner.pinUpdater.run();
    }
}
