/*
 * Defines the contract for one inline style parser: given a position, it returns a styled segment
 * and the next position, or no match.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

/**
 * Tries one inline style at a position of a line's source; index is the offset in the output text.
 */
@FunctionalInterface
public interface InlineParser {
    ParseResult tryParse(String text, int pos, int index);
}
