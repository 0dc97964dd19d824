/*
 * Answers, from the operating system's setting, whether the dark theme applies and picks the icon
 * folder to match. INSTANCE and CURRENT are the same single object.
 */
package t3.utils.gui.theming;

import org.eclipse.swt.widgets.Display;

/**
 * Whether the application shows in a dark theme, which it follows from the operating system, and
 * where the icons drawn for that theme are.
 */
public final class ThemeManager {

    public static final ThemeManager INSTANCE = new ThemeManager();
    public static final ThemeManager CURRENT = INSTANCE;

    private static final String ICON_PATH = "/t3/utils/gui/icons/";

    private ThemeManager() {
    }

    public boolean isDark() {
        // Queried on each call rather than stored.
        return Display.isSystemDarkTheme();
    }

    public boolean isDarkTheme() {
        return isDark();
    }

    /** The resource folder of the current theme's icons, ending with "/". */
    public String getIconPath() {
        // In dark mode this gives "/t3/utils/gui/icons/dark/", otherwise the base folder.
        return isDark() ? ICON_PATH + "dark/" : ICON_PATH;
    }
}
