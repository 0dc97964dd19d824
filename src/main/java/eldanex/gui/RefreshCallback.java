/*
 * After a refresh of all connections, reports the ones that got no answer in a single error dialog
 * on the application shell.
 */
package eldanex.gui;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Hears the end of a refresh of all connections and tells the user which servers did not answer.
 */
public class RefreshCallback {

    /**
     * Called on the display thread with the connections whose server did not answer; nothing is
     * shown while the window closes.
     */
    public void refreshed(List<Connection> unreachable) {
        if (!unreachable.isEmpty() && !AppWindow.getInstance().isClosing()) {
            // Names are joined by ", ", so two unreachable connections shown as A and B read "No
            // answer from A, B." in the message.
            ErrorDialogs.showError(AppWindow.getShell(), "Refresh",
                    "No answer from " + unreachable.stream().map(Connection::toString).collect(Collectors.joining(", "))
                            + ". The connection is retried on its next use.");
        }
    }
}
