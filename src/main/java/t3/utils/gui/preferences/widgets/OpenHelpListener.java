/*
 * Selection listener that opens the help URL from DocLinks with the system's default program.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.DocLinks;

class OpenHelpListener extends SelectionAdapter {
    @Override
    public void widgetSelected(final SelectionEvent event) {
        Program.launch(DocLinks.helpLinks.getHelpUrl());
    }
}
