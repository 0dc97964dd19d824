/*
 * Holds the result of reading a line as a heading; a null level means the line is not a heading.
 */
package t3.eldanex.gui.chatGPT.response.parser;

import t3.eldanex.gui.chatGPT.response.markdown.model.HeadingLevel;

/**
 * A line read as a heading: its level and text, or no heading (null level).
 */
public record HeadingResult(HeadingLevel level, String text) {

    public static HeadingResult none() {
        // Level and text are both null, so isHeading is false.
        return new HeadingResult(null, null);
    }

    public static HeadingResult of(HeadingLevel level, String text) {
        return new HeadingResult(level, text);
    }

    public boolean isHeading() {
        return level != null;
    }
}
