/*
 * Five clipboard choices: field path, field, value text, value, ObjectId date.
 */
package t3.utils.docsview;

/**
 * What the documents view copies to the clipboard.
 */
public enum CopyTarget {
    FIELD_PATH,
    FIELD,
    VALUE_AS_TEXT,
    VALUE,
    OBJECT_ID_DATE
}
