/*
 * Reachability check started from the UI: refreshAll takes the connection list and the shell on
 * the calling thread, then starts a named worker thread. The worker sends a ping command to each
 * server's admin database in turn and posts the failures back through the shell's display. The
 * method returns at once, and the callback is the only way the result arrives.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.swt.DisplayUtils;

/**
 * Checks that the servers of all open connections still answer.
 */
public class ConnectionRefresher {

    /**
     * Pings each open connection's server on a background thread, then tells the callback, on the
     * display thread, which did not answer. A connection closed meanwhile is not counted, and
     * nothing is told once the window is gone.
     */
    public void refreshAll(RefreshCallback callback) {
        // Both the list and the shell are read before the thread starts; the worker uses only
        // these references.
        List<Connection> connections = ConnectionManager.getInstance().getConnections();
        Shell shell = AppWindow.getShell();
        new NamedThread(() -> {
            List<Connection> unreachable = new ArrayList<>();
            for (Connection connection : connections) {
                try {
                    // Any exception counts as no answer. The pings run one after another, so a
                    // slow server delays the report for all of them.
                    connection.getDatabase("admin").runCommand(new Document("ping", 1));
                } catch (Exception e) {
                    if (connection.isConnected()) {
                        Logger.warn(e, "{} did not answer", connection);
                        unreachable.add(connection);
                    }
                }
            }
            // Called exactly once, with an empty list when every server answered.
            DisplayUtils.asyncExec(shell, () -> callback.refreshed(unreachable));
        }, "Refresh connections").start();
    }
}
