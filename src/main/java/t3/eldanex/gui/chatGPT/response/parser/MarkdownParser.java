/*
 * Turns text into one ParsedBlock per line, trying heading first, then list item, then plain text.
 * The text of each block runs through the inline parsers, which split it into plain and styled
 * TextSegments with their markers removed; the block's flat text is those segments joined. The
 * index passed along counts characters in that marker-free text, so each segment's offset points
 * into the joined string rather than into the source line.
 */
package t3.eldanex.gui.chatGPT.response.parser;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.chatGPT.response.markdown.model.InlineParser;
import t3.eldanex.gui.chatGPT.response.markdown.model.ParseResult;
import t3.eldanex.gui.chatGPT.response.markdown.model.ParsedBlock;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextSegment;
import t3.eldanex.gui.chatGPT.response.parser.inline.BoldParser;
import t3.eldanex.gui.chatGPT.response.parser.inline.CodeSpanParser;
import t3.eldanex.gui.chatGPT.response.parser.inline.ItalicParser;

public final class MarkdownParser {

    private final HeadingParser headingParser;
    private final ListParser listParser;
    /**
     * Tried in list order at each position; code spans come first so stars inside backticks stay
     * literal, and bold is tried before italic.
     */
    private final List<InlineParser> inlineParsers;

    public MarkdownParser() {
        this.headingParser = new HeadingParser();
        this.listParser = new ListParser();

        final CodeSpanParser codeParser = new CodeSpanParser();
        final BoldParser boldParser = new BoldParser();
        final ItalicParser italicParser = new ItalicParser();

        this.inlineParsers = List.of(
                codeParser::tryParse,
                boldParser::tryParse,
                italicParser::tryParse
        );
    }

    public ParsedBlock parseBlock(final String line) {
        // Null or empty lines become an empty plain block, so blank lines keep their place in
        // parseAll's output.
        if (line == null || line.isEmpty()) {
            return ParsedBlock.plain("", List.of());
        }

        final HeadingResult heading = headingParser.parse(line);
        if (heading.isHeading()) {
            // Only the text after the heading marker is inline-parsed.
            final List<TextSegment> segments = parseInlines(heading.text());
            return ParsedBlock.heading(joinText(segments), segments, heading.level());
        }

        final ListResult list = listParser.parse(line);
        if (list.isList()) {
            final List<TextSegment> segments = parseInlines(list.content());
            return ParsedBlock.listItem(joinText(segments), segments, list.listType());
        }

        final List<TextSegment> segments = parseInlines(line);
        return ParsedBlock.plain(joinText(segments), segments);
    }

    public List<ParsedBlock> parseAll(final String[] lines) {
        final List<ParsedBlock> blocks = new ArrayList<>(lines.length);
        for (final String line : lines) {
            blocks.add(parseBlock(line));
        }
        return blocks;
    }

    public List<ParsedBlock> parseText(final String text) {
        if (text == null || text.isEmpty()) {
            return List.of();
        }
        // A limit of -1 keeps trailing empty strings, so "a\n" yields two blocks and the second is
        // empty.
        return parseAll(text.split("\n", -1));
    }

    private List<TextSegment> parseInlines(final String text) {
        final List<TextSegment> segments = new ArrayList<>();
        final StringBuilder plainText = new StringBuilder();
        int pos = 0;
        int index = 0;

        // Example: "a **b** c" gives plain "a " at index 0, bold "b" at index 2 with pos jumping
        // to 7, then plain " c" at index 3.
        while (pos < text.length()) {
            final ParseResult result = findInlineParse(text, pos, index);
            if (result.matched()) {
                flushText(segments, plainText, index);
                segments.add(result.segment());
                // Index advances by the segment's content length, not by the characters consumed,
                // because markers do not appear in the joined text.
                index += result.segment().text().length();
                pos = result.nextPos();
            } else {
                plainText.append(text.charAt(pos));
                index++;
                pos++;
            }
        }
        // Flushes plain text still buffered when the line ends.
        flushText(segments, plainText, index);
        return segments;
    }

    private ParseResult findInlineParse(final String text, final int pos, final int index) {
        for (final InlineParser parser : inlineParsers) {
            final ParseResult result = parser.tryParse(text, pos, index);
            if (result.matched()) {
                return result;
            }
        }
        return ParseResult.noMatch(pos);
    }

    private void flushText(final List<TextSegment> segments,
            final StringBuilder buffer,
            final int index) {
        if (!buffer.isEmpty()) {
            // The buffered characters end at index, so the segment starts buffer.length() before
            // it.
            segments.add(TextSegment.plain(buffer.toString(), index - buffer.length()));
            buffer.setLength(0);
        }
    }

    private String joinText(final List<TextSegment> segments) {
        final StringBuilder sb = new StringBuilder();
        for (final TextSegment segment : segments) {
            sb.append(segment.text());
        }
        return sb.toString();
    }
}
