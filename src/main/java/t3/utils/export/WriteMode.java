package t3.utils.export;

/**
 * How a transfer treats the documents its target collection holds already.
 */
public enum WriteMode {
    /** The collection's documents are dropped, the transferred ones replace them. */
    OVERWRITE_EXISTING
}
