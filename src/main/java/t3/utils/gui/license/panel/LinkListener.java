/*
 * On a selection in the description Link, hands that Link widget to DisplayUtils.openLink.
 */
package t3.utils.gui.license.panel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.DisplayUtils;

class LinkListener extends SelectionAdapter {
    final Link link;
    final LicensePanel panel;

    LinkListener(LicensePanel panel, Link link) {
        this.panel = panel;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DisplayUtils.openLink(link);
    }
}
