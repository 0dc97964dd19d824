/*
 * On selection, opens the license details dialog over the parent composite's shell with the
 * message text. The checked URL, execution and interrupt exceptions the dialog can throw are
 * rethrown wrapped in an unchecked RuntimeException.
 */
package t3.utils.gui.license;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ShowDetailsListener extends SelectionAdapter {
    final Composite parent;
    final LicenseMessage message;

    ShowDetailsListener(LicenseMessage licenseMessage, Composite parent) {
        this.message = licenseMessage;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            LicenseDetailsDialog.open(this.parent.getShell(), this.message.text);
        } catch (MalformedURLException | ExecutionException | InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
