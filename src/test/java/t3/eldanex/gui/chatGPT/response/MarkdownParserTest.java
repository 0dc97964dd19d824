/*
 * Parses one multi-line Markdown string and checks the resulting blocks line by line: heading
 * level, list type, text with markers removed, and styled segments whose numbers are start offsets
 * into that text.
 */
package t3.eldanex.gui.chatGPT.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.eldanex.gui.chatGPT.response.markdown.model.HeadingLevel;
import t3.eldanex.gui.chatGPT.response.markdown.model.ListType;
import t3.eldanex.gui.chatGPT.response.markdown.model.ParsedBlock;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextSegment;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextStyle2;
import t3.eldanex.gui.chatGPT.response.parser.MarkdownParser;

class MarkdownParserTest {

    @Test
    void headingsListsAndInlineStylesBecomeStyledBlocks() {
        List<ParsedBlock> blocks = new MarkdownParser().parseText(
                "## The **shop** items\n- pen `p1`\n  - nested *blue*\n2. ink\n#### not a heading\nplain **unclosed");

        assertEquals(HeadingLevel.H2, blocks.get(0).headingLevel());
        assertEquals("The shop items", blocks.get(0).text());
        // Offsets count in the text without the ** markers: "The " starts at 0, "shop" at 4 and "
        // items" at 8.
        assertEquals(List.of(TextSegment.plain("The ", 0), TextSegment.of("shop", 4, TextStyle2.BOLD),
                TextSegment.plain(" items", 8)), blocks.get(0).segments());

        assertEquals(ListType.UNORDERED, blocks.get(1).listType());
        assertEquals(List.of(TextSegment.plain("pen ", 0), TextSegment.of("p1", 4, TextStyle2.INLINE_CODE)),
                blocks.get(1).segments());
        // a nested item (indented marker) is no list item to this parser: it stays text, indent kept
        assertNull(blocks.get(2).listType());
        assertEquals("  - nested blue", blocks.get(2).text());
        // "  - nested " is 11 characters long, so the italic "blue" starts at 11 and is the second
        // segment.
        assertEquals(TextSegment.of("blue", 11, TextStyle2.ITALIC), blocks.get(2).segments().get(1));
        assertEquals(ListType.ORDERED, blocks.get(3).listType());
        assertEquals("ink", blocks.get(3).text());

        // Four hashes give no heading level here, and the unclosed ** stays literal in the last
        // block's text.
        assertNull(blocks.get(4).headingLevel());
        assertEquals("plain **unclosed", blocks.get(5).text());
    }
}
