/*
 * Two column orders: field order as found, or alphabetical by name.
 */
package t3.utils.docsview;

/**
 * How the columns of the documents table are ordered: as the fields come in the documents, or by name.
 */
public enum ColumnOrderPolicy {
    Natural,
    Alphabetical
}
