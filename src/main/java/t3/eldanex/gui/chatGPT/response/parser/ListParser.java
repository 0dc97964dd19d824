/*
 * Classifies one line as a bullet item, an ordered item or not a list item. For list items it
 * produces both a display string with an indented prefix and the bare content that MarkdownParser
 * inline-parses. Bullets are tested before ordered items.
 */
package t3.eldanex.gui.chatGPT.response.parser;

import t3.eldanex.gui.chatGPT.response.markdown.model.ListType;

public final class ListParser {

    public ListResult parse(final String line) {
        if (line == null) {
            return ListResult.notList();
        }

        if (isBulletItem(line)) {
            return toBulletItem(line);
        }
        if (isOrderedItem(line)) {
            return toOrderedItem(line);
        }

        return ListResult.notList();
    }

    public String stripListMarker(final String line) {
        final ListResult result = parse(line);
        // Lines that are not list items come back unchanged.
        return result.isList() ? result.content() : line;
    }

    /**
     * Needs a non-null line; only parse guards against null.
     */
    public boolean isBulletItem(final String line) {
        return line.startsWith(ListMarkers.DASH_PREFIX)
                || line.startsWith(ListMarkers.STAR_PREFIX);
    }

    public boolean isOrderedItem(final String line) {
        return ListMarkers.ORDERED_PATTERN.matcher(line).matches();
    }

    private ListResult toBulletItem(final String line) {
        // Both bullet markers are two characters long, so substring(2) drops the marker: "- item"
        // gives content "item", and the display adds the bullet prefix.
        final String content = line.substring(2);
        final String display = ListPrefixes.BULLET_PREFIX + content;
        return ListResult.of(ListType.UNORDERED, display, content);
    }

    private ListResult toOrderedItem(final String line) {
        // Ordered display keeps the original number and only indents it: "3. step" becomes "  3.
        // step".
        final String display = ListPrefixes.INDENT + line;
        final String content = stripOrderedNumber(line);
        return ListResult.of(ListType.ORDERED, display, content);
    }

    private String stripOrderedNumber(final String line) {
        final int dotIndex = line.indexOf('.');
        // Skips the dot and exactly one character: "3. step" has dotIndex 1 and gives "step",
        // while with "3.  step" the extra space stays in the content.
        if (dotIndex < 0 || dotIndex + 2 > line.length()) {
            return line;
        }
        return line.substring(dotIndex + 2);
    }
}
