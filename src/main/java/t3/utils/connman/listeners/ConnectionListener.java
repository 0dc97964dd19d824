/*
 * Callback that a store's ConnectionEvents calls after the saved connections change.
 */
package t3.utils.connman.listeners;

/**
 * Told when the saved connections of a store changed.
 */
public interface ConnectionListener {

    void connectionsChanged();
}
