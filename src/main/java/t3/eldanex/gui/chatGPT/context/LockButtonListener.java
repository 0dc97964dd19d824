/*
 * Stores the lock button's state in the toolbar and then passes it to the toolbar's change
 * callback.
 */
package t3.eldanex.gui.chatGPT.context;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The lock button: keeps the lock state and reports it.
 */
class LockButtonListener extends SelectionAdapter {
    final ContextToolbar toolbar;

    LockButtonListener(ContextToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The state is stored before the callback runs, so the callback reads the new value.
        toolbar.setLocked(toolbar.lockButton.getSelection());
        toolbar.onChange.accept(toolbar.locked);
    }
}
