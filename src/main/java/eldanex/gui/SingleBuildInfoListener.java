/*
 * Menu listener that, on selection, asks the tree menu builder to open the build info; it reads
 * nothing from the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the server build info of the selected connection.
 */
class SingleBuildInfoListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    SingleBuildInfoListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openBuildInfo();
    }
}
