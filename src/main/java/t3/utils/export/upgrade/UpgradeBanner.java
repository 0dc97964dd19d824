/*
 * Adds to the parent a wrapping link whose text names what a licence would unlock, and whose
 * anchor runs the given recheck callback.
 */
package t3.utils.export.upgrade;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * The line a page of the limited edition shows on top: what a licence would add, and a link that
 * checks the licence again (the page is then built anew when it is no longer limited).
 */
public class UpgradeBanner {

    public UpgradeBanner(Composite parent, String gain, Runnable recheck) {
        Link link = new Link(parent, SWT.WRAP);
        link.setText("A licence is needed to " + gain + ". <a>Check the licence again</a>");
        link.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Any click on the link runs recheck. The text has only one anchor, so there is no need to
        // check which anchor was chosen.
        link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> recheck.run()));
    }
}
