/*
 * Selection listener that calls closeDialog on its SecurityPanel after passing the event to
 * SelectionAdapter's default handler.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseSelectListener extends SelectionAdapter {
    final SecurityPanel owner;

    CloseSelectListener(SecurityPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        super.widgetSelected(event);
        owner.closeDialog();
    }
}
