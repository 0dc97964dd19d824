/*
 * Selection listener that opens the Link widget given at construction through
 * DisplayUtils.openLink, using nothing from the event itself.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.DisplayUtils;

class LinkOpenListener extends SelectionAdapter {
    final Link link;
    final JdbcDriversPanel owner;

    LinkOpenListener(JdbcDriversPanel panel, Link widget) {
        super();
        owner = panel;
        link = widget;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        DisplayUtils.openLink(link);
    }
}
