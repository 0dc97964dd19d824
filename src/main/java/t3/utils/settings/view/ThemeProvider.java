/*
 * A lazily loaded singleton that holds the JSON view's colour type. getJsonType reads the type
 * from Preferences on first use and caches it, and setJsonType replaces the cached value. Both
 * methods are synchronized on the instance, so the load-once check and a replacement never
 * interleave. The tab width is read fresh from the preferences on each call.
 */
package t3.utils.settings.view;

import t3.utils.gui.dialogs.preferences.widgets.colors.ViewDataType;
import t3.utils.prefs.Preferences;

/**
 * The colours the JSON view and editors follow while the program runs, read from the preferences
 * at first use: the syntax keys they colour.
 */
public final class ThemeProvider {

    private static final ThemeProvider INSTANCE = new ThemeProvider();

    private ViewDataType jsonType;

    private ThemeProvider() {
    }

    public static ThemeProvider getInstance() {
        return INSTANCE;
    }

    public synchronized ViewDataType getJsonType() {
        // Null means not yet loaded, so passing null to setJsonType makes the next get read the
        // preferences again.
        if (jsonType == null) {
            jsonType = Preferences.getInstance().getJsonType();
        }
        return jsonType;
    }

    public synchronized void setJsonType(ViewDataType type) {
        // Only the cached value changes; nothing is written to the preferences here.
        jsonType = type;
    }

    /** The width of a tab in code editors, in spaces (the preference "tabWidth", 4 unless set). */
    public int getTabWidth() {
        // The value is read on every call, and a non-numeric value throws NumberFormatException.
        return Integer.parseInt(Preferences.getInstance().getProperty("tabWidth", "4"));
    }
}
