/*
 * Recognises a backtick at the position and returns an inline-code segment up to the next
 * backtick, consuming both. The content is taken verbatim, so no other markers are read inside it.
 */
package t3.eldanex.gui.chatGPT.response.parser.inline;

import t3.eldanex.gui.chatGPT.response.markdown.model.ParseResult;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextSegment;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextStyle2;

public final class CodeSpanParser {

    private static final char BACKTICK = '`';

    public ParseResult tryParse(final String text, final int pos, final int index) {
        if (!isCodeStartAt(text, pos)) {
            return ParseResult.noMatch(pos);
        }

        // An unmatched backtick gives -1, so "`a" is left as plain text.
        final int closeIndex = text.indexOf(BACKTICK, pos + 1);
        if (closeIndex <= pos) {
            return ParseResult.noMatch(pos);
        }

        // Example: "`x*y`" at pos 0 gives closeIndex 4, content "x*y" and nextPos 5.
        final String content = text.substring(pos + 1, closeIndex);
        return ParseResult.success(
                TextSegment.of(content, index, TextStyle2.INLINE_CODE),
                closeIndex + 1);
    }

    public boolean isCodeStartAt(final String text, final int pos) {
        if (pos < 0) {
            return false;
        }
        return pos < text.length() && text.charAt(pos) == BACKTICK;
    }
}
