/*
 * Holds the fonts and colours an answer is drawn with, fixed once built.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * The fonts and colours an answer's text is drawn with, as a {@link TextStyleBuilder} set them.
 */
public class TextStyle {
    final Font regularFont;
    final Font boldFont;
    final Font codeFont;
    final Color foreground;
    final Color background;

    /**
     * Copies the builder's five values when constructed, so later changes to the builder don't
     * reach a style already made; the package-private constructor leaves the builder as the way
     * in.
     */
    TextStyle(TextStyleBuilder builder) {
        this.regularFont = builder.regularFont;
        this.boldFont = builder.boldFont;
        this.codeFont = builder.codeFont;
        this.foreground = builder.foreground;
        this.background = builder.background;
    }
}
