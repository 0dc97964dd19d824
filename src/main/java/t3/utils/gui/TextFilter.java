/*
 * Keeps the text of a filter field, never null, and tells whether it filters anything and what to
 * search for, trimmed.
 */
package t3.utils.gui;

/**
 * The text typed in a filter field; blank text filters nothing.
 */
public class TextFilter {

    private String text = "";

    public void setText(String text) {
        // Null becomes "", so isActive and getSearchText never see null.
        this.text = text == null ? "" : text;
    }

    public boolean isActive() {
        // Whitespace-only text counts as no filter, matching getSearchText, which trims it to "".
        return !text.isBlank();
    }

    public String getSearchText() {
        return text.trim();
    }
}
