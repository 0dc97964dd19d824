/*
 * Builds a preferences page with a port spinner and one check box per saved connection from the
 * ConnectionRegistry, then fills them from Preferences. reloadSettings reads the port and a
 * comma-joined list of connection ids; saveSettings writes them back in the same form, each box
 * carrying its connection's id as widget data so the two can be matched. After saving, a running
 * server is started again through startIfAllowed, while a stopped server is not started. Both
 * methods do nothing before the contents exist or after they are disposed.
 */
package t3.utils.gui.dialogs.preferences.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.mcp.server.McpServerHost;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.license.SectionPage;
import t3.utils.prefs.Preferences;

/**
 * The MCP server page of the preferences (shown with the server's licence feature and flag): the
 * port the server listens on (loopback), and the saved connections whose open connections its
 * tools may use. Apply stores them and restarts a running server with them.
 */
public class McpServerPanel extends SectionPage {
    /**
     * Used when no port is stored, and as the spinner's first value.
     */
    private static final int DEFAULT_PORT = 27099;

    /**
     * Null until createContents runs, which is what the guards in reloadSettings and saveSettings
     * check.
     */
    private Spinner port;
    /**
     * One box per connection, in registry order, matched to stored ids through their widget data.
     */
    private final List<Button> connections = new ArrayList<>();

    public McpServerPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        new Label(content, SWT.NONE).setText("Port");
        port = new Spinner(content, SWT.BORDER);
        // Selection 27099, range 1024 to 65535, no decimal digits, step 1 and page step 100.
        port.setValues(DEFAULT_PORT, 1024, 65535, 0, 1, 100);
        Label allowed = new Label(content, SWT.NONE);
        allowed.setText("Connections the MCP server may use:");
        // Spanning both columns puts the heading and each box on a row of its own.
        allowed.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        for (ConnectionInfo info : ConnectionRegistry.getInstance().getAll()) {
            Button check = new Button(content, SWT.CHECK);
            check.setText(info.getDisplayName());
            // The id is kept as a string so it compares directly with the strings read back from
            // the stored list.
            check.setData(info.getId().toString());
            check.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            connections.add(check);
        }
        // Called after the boxes exist, so they start out showing the stored choice.
        reloadSettings();
    }

    @Override
    protected void reloadSettings() {
        if (port == null || port.isDisposed()) {
            return;
        }
        Preferences preferences = Preferences.getInstance();
        // The port is stored as text; SWT's Spinner moves a value outside 1024..65535 into that
        // range.
        port.setSelection(Integer.parseInt(preferences.getProperty(McpServerHost.PORT_SETTING, String.valueOf(DEFAULT_PORT))));
        // With nothing stored, splitting "" gives one empty string, which matches no id, so every
        // box starts unticked.
        List<String> ids = Arrays.asList(preferences.getProperty(McpServerHost.CONNECTIONS_SETTING, "").split(","));
        // A stored id without a box, such as a connection no longer in the registry, is ignored.
        connections.forEach(check -> check.setSelection(ids.contains(check.getData())));
    }

    @Override
    public void saveSettings() {
        if (port == null || port.isDisposed()) {
            return;
        }
        Preferences preferences = Preferences.getInstance();
        preferences.setProperty(McpServerHost.PORT_SETTING, String.valueOf(port.getSelection()));
        // The ids of ticked boxes are joined in box order, e.g. "a,b"; none ticked stores "".
        preferences.setProperty(McpServerHost.CONNECTIONS_SETTING, connections.stream().filter(Button::getSelection)
                .map(check -> (String) check.getData()).collect(Collectors.joining(",")));
        // Only a running server is passed through startIfAllowed again; a stopped server stays
        // stopped when the settings change.
        if (McpServerHost.isRunning()) {
            McpServerHost.startIfAllowed();
        }
    }
}
