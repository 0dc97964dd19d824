package t3.utils.events;

/**
 * A part that shows the open connections and follows their connecting and disconnecting.
 */
public interface ConnectionEventListener {

    /** A connection was opened or closed; called on the thread that did it. */
    void connectionsChanged();
}
