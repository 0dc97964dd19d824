package t3.utils.query2;

/**
 * What to do when saving a query that may be locked as read-only in a shared folder.
 */
public enum SaveAction {
    /**
     * Save the changes over the existing query.
     */
    SAVE,

    /**
     * Save the changes as a new query.
     */
    SAVE_AS,

    /**
     * Do not save.
     */
    CANCEL;
}
