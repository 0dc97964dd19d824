package t3.utils.events;

/**
 * Marks a part that shows the open connections and follows their connecting and disconnecting.
 */
public interface ConnectionEventListener {
}
