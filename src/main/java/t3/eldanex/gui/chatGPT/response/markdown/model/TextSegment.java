/*
 * Holds one styled or plain run of a block's text, positioned by its offset.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

/**
 * A run of a block's text, at its offset in the block's text, with its inline style (null: plain).
 */
public record TextSegment(String text, int offset, TextStyle2 style) {

    public static TextSegment of(String text, int offset, TextStyle2 style) {
        return new TextSegment(text, offset, style);
    }

    public static TextSegment plain(String text, int offset) {
        // A null style means the renderer adds no style range for this run.
        return new TextSegment(text, offset, null);
    }
}
