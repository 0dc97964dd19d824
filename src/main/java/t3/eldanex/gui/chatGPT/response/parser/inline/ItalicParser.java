/*
 * Treats a single star that has no star beside it as the start of italics and ends at the next
 * lone star, returning an italic segment and the position after the close. Stars in pairs are left
 * to BoldParser, both at the start and while searching for the close.
 */
package t3.eldanex.gui.chatGPT.response.parser.inline;

import t3.eldanex.gui.chatGPT.response.markdown.model.ParseResult;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextSegment;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextStyle2;

public final class ItalicParser {

    private static final char STAR = '*';

    public ParseResult tryParse(final String text, final int pos, final int index) {
        if (!isItalicStartAt(text, pos)) {
            return ParseResult.noMatch(pos);
        }

        final int closeIndex = findClosingStar(text, pos + 1);
        if (closeIndex <= pos) {
            return ParseResult.noMatch(pos);
        }

        final String content = text.substring(pos + 1, closeIndex);
        return ParseResult.success(
                TextSegment.of(content, index, TextStyle2.ITALIC),
                closeIndex + 1);
    }

    /**
     * Rejects the star if either neighbour is also a star, so no star in "**" can open italics.
     */
    public boolean isItalicStartAt(final String text, final int pos) {
        if (pos >= text.length() || text.charAt(pos) != STAR) {
            return false;
        }
        if (pos > 0 && text.charAt(pos - 1) == STAR) {
            return false;
        }
        if (pos + 1 < text.length() && text.charAt(pos + 1) == STAR) {
            return false;
        }
        return true;
    }

    private int findClosingStar(final String text, final int start) {
        for (int i = start; i < text.length(); i++) {
            // Example: "*a **b** c*" skips the four paired stars and closes on the last one,
            // giving content "a **b** c".
            if (text.charAt(i) == STAR && !isPartOfDoubleStar(text, i)) {
                return i;
            }
        }
        // Returning -1 fails the closeIndex <= pos check in tryParse, so the star stays plain
        // text.
        return -1;
    }

    private boolean isPartOfDoubleStar(final String text, final int pos) {
        final boolean nextIsStar = pos + 1 < text.length() && text.charAt(pos + 1) == STAR;
        final boolean prevIsStar = pos > 0 && text.charAt(pos - 1) == STAR;
        return nextIsStar || prevIsStar;
    }
}
