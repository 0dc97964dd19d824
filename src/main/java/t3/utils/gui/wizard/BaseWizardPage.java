/*
 * Gives wizard pages a common frame. createControl makes the page's composite and has the subclass
 * fill it through createContent, which may call createHeader for a bold title and a wrapping
 * description. setVisible runs confirmSource on each showing until it returns true, and refresh on
 * every showing, both before the page appears. The header's description label is kept so
 * setStyledDescription can change its text later.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page that builds its content into a composite of its own, under a header with its
 * title and description. The first time it is shown it confirms its source (a page preselects
 * its choice there); each time it is shown it refreshes.
 */
public abstract class BaseWizardPage extends WizardPage {

    private Label descriptionLabel;
    /**
     * Latches true once confirmSource succeeds; while it returns false, the next showing asks
     * again.
     */
    private boolean confirmed;

    protected BaseWizardPage(String name) {
        super(name);
    }

    @Override
    public void createControl(Composite parent) {
        // The composite gets no layout here, so createContent has to set a GridLayout for the
        // header's GridData to take effect.
        Composite composite = new Composite(parent, SWT.NONE);
        createContent(composite);
        // setControl comes after createContent, so the page's control is registered only once it
        // is fully built.
        setControl(composite);
    }

    /** Builds the page's widgets into the composite. */
    protected abstract void createContent(Composite composite);

    /** The title in bold, and the description under it. */
    protected void createHeader(Composite composite, String title, String description) {
        Composite header = new Composite(composite, SWT.NONE);
        header.setLayout(new GridLayout());
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setText(title);
        titleLabel.setFont(JFaceResources.getBannerFont());
        // Kept in a field for setStyledDescription; a null description shows as an empty label.
        descriptionLabel = new Label(header, SWT.WRAP);
        descriptionLabel.setText(description == null ? "" : description);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /** Shows the description in the header too. */
    public void setStyledDescription(StyledString description) {
        // Before createHeader has run, or after the label is disposed, the call does nothing. Only
        // the plain string is shown; the styles are dropped.
        if (descriptionLabel != null && !descriptionLabel.isDisposed()) {
            descriptionLabel.setText(description.getString());
            // Lays the header out again, since the new text may wrap to more or fewer lines.
            descriptionLabel.getParent().layout();
        }
    }

    /** Sets up the page's choice the first time it is shown; answers whether that was done. */
    public boolean confirmSource() {
        return true;
    }

    /** Brings the page up to date each time it is shown. */
    public void refresh() {
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            if (!confirmed) {
                confirmed = confirmSource();
            }
            // Both run before super.setVisible, so the page is up to date when it appears.
            refresh();
        }
        super.setVisible(visible);
    }
}
