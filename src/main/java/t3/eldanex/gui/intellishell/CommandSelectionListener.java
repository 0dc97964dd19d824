package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Passes the selected item's text to the owner's text handler
class CommandSelectionListener extends SelectionAdapter {
    /**
     * The owner is kept, and its textHandler is read on each selection, so a handler set after
     * construction still applies.
     */
    CommandSelectionListener(ShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // When no textHandler is set, selections are ignored.
        if (owner.textHandler != null) {
            owner.textHandler.accept(e.text);
        }
    }

    final ShellPanel owner;
}
