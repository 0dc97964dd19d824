/*
 * Holds the result of reading a line as a list item, keeping the shown form and the bare content
 * apart.
 */
package t3.eldanex.gui.chatGPT.response.parser;

import t3.eldanex.gui.chatGPT.response.markdown.model.ListType;

/**
 * A line read as a list item: its type, the text shown (with bullet or number) and its content
 * without the marker; or no list item (null type).
 */
public record ListResult(ListType listType, String display, String content) {

    public static ListResult notList() {
        // All three fields are null, so isList is false.
        return new ListResult(null, null, null);
    }

    public static ListResult of(ListType listType, String display, String content) {
        return new ListResult(listType, display, content);
    }

    public boolean isList() {
        // Only the type is tested; the display and content are read only when it is set.
        return listType != null;
    }
}
