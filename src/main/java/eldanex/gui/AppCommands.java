/*
 * Holds the one ConnectCommand that the window's menu, toolbar and services all share.
 */
package eldanex.gui;

/**
 * The main window's commands.
 */
public class AppCommands {

	private final ConnectCommand connectCommand;

	AppCommands(AppWindow appWindow) {
		connectCommand = new ConnectCommand(appWindow);
	}

	public ConnectCommand getConnectCommand() {
		return connectCommand;
	}
}
