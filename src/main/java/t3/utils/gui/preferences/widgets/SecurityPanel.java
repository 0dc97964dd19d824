package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.license.SectionPage;

/**
 * The Security page of the preferences. Its settings are not part of this build yet, and the page says so.
 */
public class SecurityPanel extends SectionPage {

    public SecurityPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = notBuilt(parent, "Security");
    }
}
