/*
 * Names the three heading levels a parsed Markdown line can carry.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

/**
 * The heading levels an answer's Markdown may use.
 */
public enum HeadingLevel {
    H1, H2, H3
}
