package eldanex.gui;

import t3.utils.swt.tabs.CollectionItem;

/**
 * A tab content that shows one collection and can be locked read-only: the feature actions check
 * it before they write to its collection.
 */
interface ItemTarget extends CollectionItem {

    /** Whether the query shown projects the document id out, so written documents would lose it. */
    boolean isIdProjectedOut();

    /** Whether the tab has been locked read-only (see {@link #lockReadOnly()}). */
    boolean isReadOnlyByDefault();

    /** Locks the tab read-only: its documents can no longer be edited. */
    void lockReadOnly();
}
