/*
 * Routes a widget selection to the host, running onExpand while the host's expanded flag is set
 * and onCollapse otherwise.
 */
package t3.eldanex.gui.chatGPT.context;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter {

    final PickerHost host;

    SelectionHandler(PickerHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        // The flag is only read here, never toggled.
        if (host.expanded) {
            host.onExpand.run();
            return;
        }

        host.onCollapse.run();
    }
}
