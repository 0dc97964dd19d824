/*
 * Lists the kinds of JSON token that can be coloured; ViewDataType keeps their constant names as
 * text.
 */
package t3.utils.gui.dialogs.preferences.widgets.colors;

/**
 * The parts of JSON text that the JSON view and editors can colour.
 */
public enum SyntaxColorKey {
    KEY,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    BRACKET
}
