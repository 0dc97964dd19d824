/*
 * Lists the inline styles that the renderer maps to SWT bold, italic or code font.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

/**
 * The inline styles of a text segment.
 */
public enum TextStyle2 {
    BOLD, ITALIC, INLINE_CODE
}
