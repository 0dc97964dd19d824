/*
 * Two kinds of documentation section: prose description or code example.
 */
package t3.utils.docs.sections;

/**
 * The kind of an element of a completion's documentation: running text or a code example.
 */
public enum SectionType {
    DESCRIPTION,
    EXAMPLE
}
