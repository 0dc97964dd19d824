/*
 * Bundles the long-lived helpers that the main window hands to its parts: a user service,
 * connection operations built over a MongoFunctionStore, a user manager, and the list of top-level
 * server nodes. Each is created once together with the AppServices, and its getter returns that
 * same object every time. connect looks a saved connection up in the ConnectionRegistry and hands
 * it to the window's shared ConnectCommand.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.db.scripts.MongoFunctionStore;
import t3.utils.tree.ServerNode;

/**
 * The services the main window offers its parts.
 */
public class AppServices {

	private final AppWindow appWindow;
	private final UserService userService = new UserService();
	private final ConnectionOps connectionOps = new ConnectionOps(new MongoFunctionStore());
	private final UserManager userManager = new UserManager();
	private final List<ServerNode> serverConnections = new ArrayList<>();

	AppServices(AppWindow appWindow) {
		this.appWindow = appWindow;
	}

	/**
	 * Connects the saved connection with this id, as at start-up for the servers that were open.
	 * Returns null when no such connection is saved or connecting failed (the error is shown).
	 */
	public Connection connect(UUID id) {
		ConnectionInfo info = ConnectionRegistry.getInstance().get(id);
		// The null check keeps unknown ids away from ConnectCommand; AppWindow.getShell() is null
		// until the window's open() has run, so a call before that passes a null parent shell.
		return info == null ? null : appWindow.getCommands().getConnectCommand().connect(AppWindow.getShell(), info);
	}

	public UserService getUserService() {
		return userService;
	}

	public ConnectionOps getConnectionOps() {
		return connectionOps;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	/** The server nodes at the top of the connection tree, in tree order. */
	public List<ServerNode> getServerConnections() {
		// The live list is returned, not a copy, so a change made through one caller is seen by
		// every other caller.
		return serverConnections;
	}
}
