/*
 * Routes the context button's selection to the toolbar's toggle callback; it keeps no state of its
 * own.
 */
package t3.eldanex.gui.chatGPT.context;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Context (N)" button: toggles the context picker.
 */
class ContextButtonListener extends SelectionAdapter {
    final ContextToolbar toolbar;

    ContextButtonListener(ContextToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs the callback the toolbar was given; the event itself is ignored.
        toolbar.onToggle.run();
    }
}
