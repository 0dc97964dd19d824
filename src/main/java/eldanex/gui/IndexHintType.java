package eldanex.gui;

/**
 * The kind of index hint chosen in {@link IndexHintComposite}.
 */
public enum IndexHintType {
    /** A {@code $natural} collection scan, forward or reverse. */
    COLLECTION_SCAN,
    /** An index of the collection, given by its name. */
    INDEX_NAME,
    /** An index given by its specification document. */
    INDEX_SPEC_DOC
}
