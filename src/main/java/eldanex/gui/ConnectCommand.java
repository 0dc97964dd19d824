/*
 * Runs the connection manager dialog and connects what the user picked there, one connection at a
 * time, with a busy cursor. The pick is kept in the selection field. The IntelliShell variant uses
 * it to reconnect and open shells without asking again, and the dialog only opens while that pick
 * is still empty. connect() is the shared step for the dialog, the shell entry point and
 * openConnection().
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionOpenSource;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The Connect command: opens the connection manager and connects the connections picked there.
 * Its selection is what was picked the last time.
 */
public class ConnectCommand {

	private final AppWindow appWindow;
	/**
	 * Replaced only when the dialog ends with OK, so a cancelled dialog keeps the previous pick.
	 */
	private List<ConnectionInfo> selection = new ArrayList<>();

	ConnectCommand(AppWindow appWindow) {
		this.appWindow = appWindow;
	}

	public boolean hasSelection() {
		return !selection.isEmpty();
	}

	public List<ConnectionInfo> getSelection() {
		// Returns a copy, so callers cannot change the kept pick.
		return new ArrayList<>(selection);
	}

	/**
	 * Opens the connection manager and connects each connection picked in it.
	 */
	public void execute() {
		Shell shell = AppWindow.getShell();
		ConnectDialog dialog = new ConnectDialog(shell);
		if (dialog.open() == Window.OK) {
			selection = dialog.getPicked();
			// Each connection is tried in turn. A failure shows its own dialog and does not stop
			// the others.
			selection.forEach(info -> connect(shell, info));
		}
	}

	/**
	 * Opens IntelliShell on each connection picked the last time or, when none was, on each picked
	 * now in the connection manager; a connection not open yet is connected first.
	 *
	 * @param entryPoint Where the shell was opened from, for the usage log.
	 */
	public void execute(ImageLoader tabs, String entryPoint) {
		// Only the first call asks. If the user cancels there, the selection stays empty and the
		// loop below opens nothing.
		if (!hasSelection()) {
			execute();
		} else {
			Shell shell = AppWindow.getShell();
			getSelection().forEach(info -> connect(shell, info));
		}
		// a connection that failed to open gets no shell: the request finds no open connection
		for (ConnectionInfo info : getSelection()) {
			IntelliShellOpener.openIntelliShell(tabs,
					ShellRequestBuilder.create(tab -> {}, error -> {}).forDatabase(info.getId(), null), entryPoint);
		}
	}

	/**
	 * Connects one saved or new connection, asking for a password it lacks. A failure is shown in
	 * an error dialog. Returns the connection, or null when it failed or the user cancelled.
	 */
	Connection connect(Shell shell, ConnectionInfo info) {
		// A null result means the password prompt was cancelled, and nothing is connected.
		ConnectionInfo authenticated = ConnectionManager.getInstance().authenticate(info, shell, true);
		if (authenticated == null) {
			return null;
		}
		// One-element arrays carry the outcome out of the lambda, which can only capture
		// effectively final locals.
		Connection[] result = new Connection[1];
		ConnectionException[] failure = new ConnectionException[1];
		// showWhile runs the connect on the calling UI thread with a busy cursor, so the window
		// does not respond until it returns.
		BusyIndicator.showWhile(shell.getDisplay(), () -> {
			try {
				result[0] = ConnectionManager.getInstance().connect(authenticated);
			} catch (ConnectionException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			Logger.warn(failure[0], "Connecting to {} failed", info.getDisplayName());
			ErrorDialogs.showError(shell, "Connection failed", failure[0].getMessage());
			return null;
		}
		// The windows are refreshed only after a successful connect.
		appWindow.refreshAll();
		return result[0];
	}

	/**
	 * Connects a saved connection activated elsewhere (such as in the explorer), as a connection
	 * picked in the connection manager is.
	 */
	public void openConnection(ConnectionInfo info, boolean remember, ConnectionOpenSource source) {
		// Connects the same way as a pick from the manager; the source is used only for this log
		// line.
		Logger.info("Opening {} from {}", info.getDisplayName(), source);
		connect(AppWindow.getShell(), info);
	}
}
