/*
 * Looks fonts up by key. Unknown keys give the registry's default font. Known keys are derived
 * once from the default font's data, using the table's style and height change, and are then
 * stored under the key.
 */
package t3.utils.gui;

import java.util.Map;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The program's named fonts, made from the default font on first use and kept in JFace's font
 * registry, which disposes of them with the display.
 */
public final class FontUtils {

    /** Per name: the style and the change of height from the default font. */
    private static final Map<String, int[]> FONTS = Map.of(
            PreferenceKeys.DISMISSIBLE_DIALOG_TITLE_FONT, new int[] {SWT.BOLD, 1},
            PreferenceKeys.PREFERENCES_USER_PROFILE_SUBTITLE, new int[] {SWT.NORMAL, -1},
            PreferenceKeys.DIALOG_TITLE_MAIN_FONT, new int[] {SWT.BOLD, 0});

    private FontUtils() {
    }

    /** The font of that name; the default font for a name it does not know. */
    public static Font getFont(String key, Display display) {
        FontRegistry registry = JFaceResources.getFontRegistry();
        // style[0] is the SWT style bit and style[1] the change in height. For example, a 9-point
        // default gives 10-point bold for the dismissible dialog title.
        int[] style = FONTS.get(key);
        if (style == null) {
            return registry.get(JFaceResources.DEFAULT_FONT);
        }
        if (!registry.hasValueFor(key)) {
            FontData[] data = registry.getFontData(JFaceResources.DEFAULT_FONT);
            FontData[] derived = new FontData[data.length];
            for (int i = 0; i < data.length; i++) {
                // The height is kept at 1 or more, so a 1-point default with a change of -1 stays
                // at 1 rather than 0.
                derived[i] = new FontData(data[i].getName(), Math.max(1, data[i].getHeight() + style[1]), style[0]);
            }
            registry.put(key, derived);
        }
        return registry.get(key);
    }
}
