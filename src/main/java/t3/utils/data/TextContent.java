/*
 * Wraps one immutable string, given at construction and returned unchanged by getText.
 */
package t3.utils.data;

/**
 * The content of a saved item as text.
 */
public class TextContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
