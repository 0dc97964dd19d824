/*
 * Keeps a set of change listeners and notifies every one of them when fire runs.
 */
package t3.utils.connman.listeners;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listeners of a store of saved connections.
 */
public class ConnectionEvents {

    /**
     * The copy-on-write set lets listeners be added or removed while fire is iterating. Adding the
     * same listener twice keeps only one entry.
     */
    private final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that the store changed. */
    public void fire() {
        listeners.forEach(ConnectionListener::connectionsChanged);
    }
}
