/*
 * Holds the open connections of the program as a singleton. connect reuses an open connection to
 * the same saved connection; otherwise it connects outside the lock, records the connection, saves
 * it as most recent in ConnectionRegistry and notifies listeners. disconnect does the reverse.
 * authenticate runs before connect to ask for a missing password on the UI thread. A remembered
 * password stays on the info and is tracked in prompted until the next connect succeeds or fails.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.events.ConnectionEventListener;

/**
 * The open connections: connects saved connections (asking for a password that is not saved) and
 * disconnects them.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    /**
     * Guarded by this object's lock; getConnections hands out copies.
     */
    private final List<Connection> connections = new ArrayList<>();
    /**
     * The copy-on-write list lets listeners be added or removed while a notification loop iterates
     * over its snapshot.
     */
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
    /** Saved connections keeping a password typed at the prompt that no connect has taken yet. */
    private final Set<ConnectionInfo> prompted = ConcurrentHashMap.newKeySet();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void addListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    public ConnectionInfo getConnectionInfo(UUID id) {
        return ConnectionRegistry.getInstance().get(id);
    }

    /** The open connections, in the order they were opened. */
    public synchronized List<Connection> getConnections() {
        return new ArrayList<>(connections);
    }

    /**
     * Connects a saved or new connection and saves it as the most recently used. An open
     * connection to the same saved connection is returned as it is.
     */
    public Connection connect(ConnectionInfo info) throws ConnectionException {
        // The lock is held only for the search, so the network connect below does not block other
        // callers.
        synchronized (this) {
            for (Connection open : connections) {
                // equals compares class and id, so a copy of the info, which has a new id, does
                // not match.
                if (open.getInfo().equals(info)) {
                    return open;
                }
            }
        }
        Connection connection = new Connection(info);
        try {
            connection.connect();
        } catch (ConnectionException e) {
            // A password typed at the prompt is cleared on failure. A password saved before is
            // kept, because only prompted infos are in the set.
            if (prompted.remove(info)) {
                info.setPassword(null, false); // the next connect asks again
            }
            throw e;
        }
        // On success the typed password stays on the info for the session; only the tracking ends.
        prompted.remove(info);
        synchronized (this) {
            connections.add(connection);
        }
        // Saving after the connect moves the connection to the front of the recently used list.
        ConnectionRegistry.getInstance().save(info);
        listeners.forEach(ConnectionEventListener::connectionsChanged);
        return connection;
    }

    public void disconnect(Connection connection) {
        synchronized (this) {
            connections.remove(connection);
        }
        // Closed after it is removed from the list, and outside the lock.
        connection.close();
        Logger.info("Disconnected from {}", connection);
        listeners.forEach(ConnectionEventListener::connectionsChanged);
    }

    /**
     * Makes sure the connection has the password it needs: one that has a user name but no
     * password asks for it on the shell's thread. Returns null when the user cancels.
     *
     * @param remember keep the password typed in for the rest of the session
     */
    public ConnectionInfo authenticate(ConnectionInfo info, Shell shell, boolean remember) {
        // There is nothing to ask when there is no user name or when a non-empty password is
        // already there.
        if (!info.hasUsername() || info.hasPassword()) {
            return info;
        }
        // A one-element array, because the lambda cannot assign a local variable.
        char[][] typed = new char[1][];
        // A null shell falls back to the default display. syncExec blocks the caller until the
        // dialog closes, whether the caller is on the UI thread or not.
        Display display = shell != null ? shell.getDisplay() : Display.getDefault();
        display.syncExec(() -> {
            InputDialog dialog = new InputDialog(shell, "Password",
                    "Password of " + info.getUsername() + " on " + info.getDisplayName() + ":", "", null) {
                @Override
                protected int getInputTextStyle() {
                    // Masks the typed characters.
                    return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
                }

                @Override
                protected Control createButtonBar(Composite parent) {
                    Control bar = super.createButtonBar(parent);
                    // Relabels OK as "Connect". This must come after the base class has created
                    // the buttons.
                    getButton(IDialogConstants.OK_ID).setText("Connect");
                    return bar;
                }
            };
            if (dialog.open() == InputDialog.OK) {
                // An empty entry gives an empty array, not null, so it is not taken as a cancel;
                // hasPassword still counts it as no password.
                typed[0] = dialog.getValue().toCharArray();
            }
        });
        if (typed[0] == null) {
            return null;
        }
        if (remember) {
            // Set on the info without the save flag, so it is not written to disk, and tracked in
            // prompted for the next connect.
            info.setPassword(typed[0], false);
            prompted.add(info);
            return info;
        }
        // The copy has its own random id, so it is not equal to the original. The typed password
        // is set on the copy only.
        ConnectionInfo once = (ConnectionInfo) info.copy();
        once.setPassword(typed[0], false);
        return once;
    }
}
