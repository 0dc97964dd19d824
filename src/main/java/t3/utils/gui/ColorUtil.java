/*
 * Makes SWT Color values in several ways: plain from RGB, with clamped channels, with an alpha, or
 * blended over the system widget background. It also holds one shared error colour. getColor and
 * color do the same thing.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colour helpers. SWT colours hold no system resources, so none of these need disposing.
 */
public final class ColorUtil {

    private static final Color ERROR_COLOR = new Color(255, 200, 200);

    private ColorUtil() {
    }

    public static Color getColor(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public static Color color(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    /** Like {@link #getColor}, with each channel clamped to 0..255 first. */
    public static Color createColor(int red, int green, int blue) {
        // Clamping keeps the Color constructor from rejecting out-of-range channels;
        // createColor(300, -5, 128) gives (255, 0, 128).
        return new Color(clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }

    /** The same colour with the given alpha (0..255). */
    public static Color withAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * The colour blended over the widget background at the given opacity (0..255), for widgets
     * that ignore alpha. At 100 it keeps about 40% of the colour.
     */
    public static Color fade(Color color, int alpha) {
        // Reads the background through Display.getDefault, so this has to run on the UI thread.
        Color background = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        return new Color(blend(color.getRed(), background.getRed(), alpha),
                blend(color.getGreen(), background.getGreen(), alpha),
                blend(color.getBlue(), background.getBlue(), alpha));
    }

    private static int blend(int foreground, int background, int alpha) {
        // A truncating integer weighted mean. A foreground of 255 over a background of 0 at alpha
        // 100 gives 25500 / 255 = 100. Alpha 255 returns the foreground, and alpha 0 returns the
        // background.
        return (foreground * alpha + background * (255 - alpha)) / 255;
    }

    /** Light red background for input that fails validation. */
    public static Color getErrorColor() {
        return ERROR_COLOR;
    }
}
