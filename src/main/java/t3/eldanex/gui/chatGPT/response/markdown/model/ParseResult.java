/*
 * Carries an inline parser's outcome: a matched segment with the next source position, or no
 * match.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

/**
 * What an inline parser found at a position: a styled segment and where the source goes on, or no
 * match.
 */
public record ParseResult(boolean matched, TextSegment segment, int nextPos) {

    /**
     * The position is left as it was, so the caller can try the next parser at the same place.
     */
    public static ParseResult noMatch(int pos) {
        return new ParseResult(false, null, pos);
    }

    public static ParseResult success(TextSegment segment, int nextPos) {
        return new ParseResult(true, segment, nextPos);
    }
}
