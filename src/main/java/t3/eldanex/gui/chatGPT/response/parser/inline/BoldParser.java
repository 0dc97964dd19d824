/*
 * Recognises "**" at the given position and returns a bold segment holding the text up to the next
 * "**", with nextPos just past the closing marker.
 */
package t3.eldanex.gui.chatGPT.response.parser.inline;

import t3.eldanex.gui.chatGPT.response.markdown.model.ParseResult;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextSegment;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextStyle2;

public final class BoldParser {

    private static final String BOLD_MARKER = "**";
    private static final int BOLD_MARKER_LENGTH = BOLD_MARKER.length();

    public ParseResult tryParse(final String text, final int pos, final int index) {
        if (!isBoldAt(text, pos)) {
            return ParseResult.noMatch(pos);
        }

        // The search starts after the opening marker; with no closing "**" indexOf gives -1 and
        // the check below rejects it, so "**a" stays plain text. "****" yields an empty bold
        // segment.
        final int closeIndex = text.indexOf(BOLD_MARKER, pos + BOLD_MARKER_LENGTH);
        if (closeIndex <= pos) {
            return ParseResult.noMatch(pos);
        }

        final String content = text.substring(pos + BOLD_MARKER_LENGTH, closeIndex);
        return ParseResult.success(
                TextSegment.of(content, index, TextStyle2.BOLD),
                closeIndex + BOLD_MARKER_LENGTH);
    }

    public boolean isBoldAt(final String text, final int pos) {
        // The bound leaves room for the second star.
        return pos < text.length() - 1
                && text.charAt(pos) == '*'
                && text.charAt(pos + 1) == '*';
    }
}
