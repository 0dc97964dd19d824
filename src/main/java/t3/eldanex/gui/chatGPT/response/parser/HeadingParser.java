/*
 * Recognises headings of one to three hashes followed by a space, returning the level and the text
 * after the marker, or none for null or any other line.
 */
package t3.eldanex.gui.chatGPT.response.parser;

import t3.eldanex.gui.chatGPT.response.markdown.model.HeadingLevel;

public final class HeadingParser {

    public HeadingResult parse(final String line) {
        if (line == null) {
            return HeadingResult.none();
        }

        if (line.startsWith("### ")) {
            return HeadingResult.of(HeadingLevel.H3, line.substring(4));
        }
        if (line.startsWith("## ")) {
            return HeadingResult.of(HeadingLevel.H2, line.substring(3));
        }
        // Four or more hashes match none of these prefixes, so "#### x" and "#x" fall through to
        // none.
        if (line.startsWith("# ")) {
            return HeadingResult.of(HeadingLevel.H1, line.substring(2));
        }

        return HeadingResult.none();
    }
}
