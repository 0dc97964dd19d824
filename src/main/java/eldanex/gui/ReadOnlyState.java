package eldanex.gui;

/**
 * What decides whether a feature may write to the item in the active tab.
 *
 * @param inCollection The item is a collection
 * @param idProjectedOut The item's query projects out the document id
 * @param readOnlyByDefault The collection is read-only by default
 * @param readLocked The collection is protected by a read-only lock
 */
record ReadOnlyState(boolean inCollection, boolean idProjectedOut, boolean readOnlyByDefault,
        boolean readLocked) {
}
