/*
 * Selection listener that disposes a container composite, then has its SecurityPanel clear its
 * fields and refresh its view.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class DisposePanelListener extends SelectionAdapter {
    final Composite container;
    final SecurityPanel owner;

    DisposePanelListener(SecurityPanel panel, Composite composite) {
        super();
        owner = panel;
        container = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        super.widgetSelected(event);
        // Disposed first, so the clear and refresh that follow already run without that composite.
        container.dispose();
        this.owner.clearFields();
        this.owner.refreshView();
    }
}
