package t3.utils.gui.dialogs.preferences.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.license.SectionPage;

/**
 * The MCP server page of the preferences. Its settings are not part of this build yet, and the page says so.
 */
public class McpServerPanel extends SectionPage {

    public McpServerPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = notBuilt(parent, "MCP server");
    }
}
