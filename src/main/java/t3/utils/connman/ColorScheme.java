/*
 * Parses a colour key into an RGB once and lets Theme supply the colour for it.
 */
package t3.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;

/**
 * The accent colour a saved resource is marked with, from its colour key ("#RRGGBB"); no key, no
 * accent.
 */
public final class ColorScheme {

    private final RGB accent;

    private ColorScheme(RGB accent) {
        this.accent = accent;
    }

    public static ColorScheme forKey(String key) {
        // Anything other than # followed by exactly six hex digits, such as #abc, gives no accent.
        if (key == null || !key.matches("#[0-9a-fA-F]{6}")) {
            return new ColorScheme(null);
        }
        // Six hex digits fit in 24 bits, so the top shift needs no mask: #FF8000 gives 255, 128
        // and 0.
        int value = Integer.parseInt(key.substring(1), 16);
        return new ColorScheme(new RGB(value >> 16, (value >> 8) & 0xff, value & 0xff));
    }

    /** The accent colour, or null when the resource has none. */
    public Color getAccent() {
        return accent == null ? null : Theme.getColor("accent-" + accent, accent);
    }
}
