package eldanex.gui;

import java.util.UUID;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;

/**
 * The services the main window offers its parts.
 */
public class AppServices {

	private final AppWindow appWindow;

	AppServices(AppWindow appWindow) {
		this.appWindow = appWindow;
	}

	/**
	 * Connects the saved connection with this id, as at start-up for the servers that were open.
	 * Returns null when no such connection is saved or connecting failed (the error is shown).
	 */
	public Connection connect(UUID id) {
		ConnectionInfo info = ConnectionRegistry.getInstance().get(id);
		return info == null ? null : appWindow.getCommands().getConnectCommand().connect(AppWindow.getShell(), info);
	}
}
