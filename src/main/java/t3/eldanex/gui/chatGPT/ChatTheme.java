/*
 * Maps each AI helper colour to a theme colour name, with a fallback RGB passed along to the theme
 * lookup.
 */
package t3.eldanex.gui.chatGPT;

import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;

/**
 * The AI helper's colours: the theme's colour of the name, or the default.
 */
public enum ChatTheme {
    /**
     * The default here is white.
     */
    BACKGROUND("background", new RGB(255, 255, 255));

    private final String themeName;
    private final RGB defaultRgb;

    ChatTheme(String themeName, RGB defaultRgb) {
        this.themeName = themeName;
        this.defaultRgb = defaultRgb;
    }

    public RGB getRGB() {
        return Theme.getColor(themeName, defaultRgb).getRGB();
    }
}
