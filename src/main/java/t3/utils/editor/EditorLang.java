/*
 * Five fixed languages with no fields or methods of their own.
 */
package t3.utils.editor;

/**
 * Language of the text in a code editor; decides its syntax colouring.
 */
public enum EditorLang {
    /** JSON as written in JavaScript: comments and unquoted keys allowed. */
    JAVA_JSON,
    CSHARP,
    PYTHON,
    PHP,
    RUBY
}
