package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.license.SectionPage;

/**
 * The JDBC drivers page of the preferences. Its settings are not part of this build yet, and the page says so.
 */
public class JdbcDriversPanel extends SectionPage {

    public JdbcDriversPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = notBuilt(parent, "JDBC drivers");
    }
}
