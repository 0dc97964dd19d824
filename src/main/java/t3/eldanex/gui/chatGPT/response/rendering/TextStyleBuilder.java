/*
 * Fluent collector of fonts and colours that build hands to the TextStyle constructor, which reads
 * the package-private fields directly. Fields never set stay null.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class TextStyleBuilder {

    Font regularFont;
    Font boldFont;
    Font codeFont;
    Color foreground;
    Color background;

    public TextStyleBuilder setRegularFont(final Font font) {
        this.regularFont = font;
        return this;
    }

    public TextStyleBuilder setBoldFont(final Font font) {
        this.boldFont = font;
        return this;
    }

    public TextStyleBuilder setCodeFont(final Font font) {
        this.codeFont = font;
        return this;
    }

    /**
     * Foreground and background are set together in one call; there is no setter for only one of
     * them.
     */
    public TextStyleBuilder setColors(final Color foreground, final Color background) {
        this.foreground = foreground;
        this.background = background;
        return this;
    }

    public TextStyle build() {
		return new TextStyle(this);
	}
}
