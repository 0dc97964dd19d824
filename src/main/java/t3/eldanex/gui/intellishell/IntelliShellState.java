/*
 * Restores a saved IntelliShell tab from the connection id, database, collection and script held
 * in its map. createHandler looks the connection up by id and connects it, builds a new tab and an
 * IntelliShellPanel in the folder taken from the "parent" parameter, selects that tab and points
 * the panel's connector at the saved database. It returns null when the connection is unknown or
 * cannot be opened.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

/**
 * The saved state of an IntelliShell tab: its connection's id, database, collection and script.
 * Restored, it opens the tab again on that connection, connected if it is not open.
 */
public class IntelliShellState extends StateMap {

    public IntelliShellState() {
    }

    public IntelliShellState(Map values) {
        super(values);
    }

    @Override
    public String getType() {
        return "IntelliShell";
    }

    /** Opens the tab in the folder of the "parent" parameter; none when the connection cannot be opened. */
    @Override
    public NavigationHandler createHandler(ParamMap params) {
        // The "connection" value must be a UUID string. A stored id the manager no longer knows
        // gives a null info, and no connect is tried.
        ConnectionInfo info = ConnectionManager.getInstance().getConnectionInfo(UUID.fromString((String) get("connection")));
        Connection connection;
        try {
            connection = info == null ? null : ConnectionManager.getInstance().connect(info);
        } catch (ConnectionException e) {
            Logger.warn(e, "Cannot open the connection of the IntelliShell tab");
            connection = null;
        }
        if (connection == null) {
            return null;
        }
        // The "parent" parameter must be a t3.utils.widgets.tabs.ImageLoader, or the cast throws.
        t3.utils.widgets.tabs.ImageLoader tabs = (t3.utils.widgets.tabs.ImageLoader) params.get("parent");
        EditorTab tab = tabs.getTabFolder().createTab(tabs);
        IntelliShellPanel panel = IntelliShellPanel.create(tabs, tab, connection, (String) get("database"),
                (String) get("collection"), null, null, (String) get("script"), false);
        tab.setShowClose(true);
        // The panel is set as the tab's control before it is initialized. The tab is selected
        // before the connector is pointed at the saved database.
        tab.setControl(panel);
        panel.initialize();
        tabs.getTabFolder().selectTab(tab);
        panel.getConnector().connect(connection, (String) get("database"), null);
        return panel;
    }
}
