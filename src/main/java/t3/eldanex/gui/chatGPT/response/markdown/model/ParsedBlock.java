/*
 * Describes one parsed answer line; the factories set at most one of heading level and list type.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

import java.util.List;

/**
 * One line of an answer: its text without markers, its styled segments, and its heading level or
 * list type (null when it is neither).
 */
public record ParsedBlock(String text, List<TextSegment> segments, HeadingLevel headingLevel, ListType listType) {

    /**
     * Neither a heading nor a list item, so both the level and the type are null.
     */
    public static ParsedBlock plain(String text, List<TextSegment> segments) {
        return new ParsedBlock(text, segments, null, null);
    }

    /**
     * A heading: its level is set and its list type is null.
     */
    public static ParsedBlock heading(String text, List<TextSegment> segments, HeadingLevel level) {
        return new ParsedBlock(text, segments, level, null);
    }

    /**
     * A list item: its list type is set and its heading level is null.
     */
    public static ParsedBlock listItem(String text, List<TextSegment> segments, ListType type) {
        return new ParsedBlock(text, segments, null, type);
    }
}
