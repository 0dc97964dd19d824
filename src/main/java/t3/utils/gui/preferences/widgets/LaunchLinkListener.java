/*
 * Selection listener that launches the selection event's text, which for an SWT Link is the
 * clicked anchor's href, with the system's default program.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchLinkListener extends SelectionAdapter {
    final LegacyUuidPanel owner;

    LaunchLinkListener(LegacyUuidPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(event.text);
    }
}
