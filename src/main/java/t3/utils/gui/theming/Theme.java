/*
 * Looks colours up by name in the JFace colour registry. The overloads fall back to a given
 * colour, an RGB or a CSS string when the registry has none. getColorOrDefault, getNamedColor and
 * getColour only forward to getColor.
 */
package t3.utils.gui.theming;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Named colours of the current theme, read from the JFace colour registry where the theme puts
 * them. A name the theme does not define yields null or the given default.
 */
public final class Theme {

    private Theme() {
    }

    /** The theme's colour for the name, or null. */
    public static Color getColor(String name) {
        return JFaceResources.getColorRegistry().get(name);
    }

    public static Color getColor(String name, Color defaultColor) {
        Color color = getColor(name);
        return color != null ? color : defaultColor;
    }

    public static Color getColor(String name, RGB defaultRgb) {
        Color color = getColor(name);
        // A missing colour here yields a new Color built from the RGB on each call, not one held
        // by the registry.
        return color != null ? color : new Color(defaultRgb);
    }

    public static Color getColorOrDefault(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    /** The theme's colour for the name as CSS hex, e.g. "#1a2b3c", or the default. */
    public static String getColorOrDefault(String name, String defaultCss) {
        RGB rgb = JFaceResources.getColorRegistry().getRGB(name);
        if (rgb == null) {
            return defaultCss;
        }
        // Each channel prints as two lowercase hex digits, so RGB(255, 0, 8) becomes "#ff0008".
        return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    /** The theme's colour for the name, or null. */
    public static Color getNamedColor(String name) {
        return getColor(name);
    }

    public static Color getColour(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }
}
