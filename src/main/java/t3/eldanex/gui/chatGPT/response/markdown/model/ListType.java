/*
 * Names the two list kinds a parsed Markdown line can have.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

/**
 * Numbered or bulleted list items.
 */
public enum ListType {
    ORDERED, UNORDERED
}
