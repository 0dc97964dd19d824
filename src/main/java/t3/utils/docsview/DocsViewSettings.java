/*
 * Picks between the two layouts a document view can take.
 */
package t3.utils.docsview;

/**
 * How a {@link DocsView} shows documents: a row each in a table, or as a tree of their fields.
 */
public enum DocsViewSettings {
    TABLE,
    TREE
}
