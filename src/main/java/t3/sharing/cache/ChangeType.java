package t3.sharing.cache;

/**
 * How a cached shared folder or resource changed.
 */
public enum ChangeType {
    CHANGED, REMOVED
}
