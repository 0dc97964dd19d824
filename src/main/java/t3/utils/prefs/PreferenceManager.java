/*
 * A single entry point to the one Preferences instance. getStore makes a new, stateless
 * PreferenceStore on each call, so stores with the same name share their values.
 */
package t3.utils.prefs;

/**
 * Hands out the user's preferences.
 */
public final class PreferenceManager {

    private static final PreferenceManager instance = new PreferenceManager();

    private PreferenceManager() {
    }

    public static PreferenceManager getInstance() {
        return instance;
    }

    public Preferences getPreferences() {
        return Preferences.getInstance();
    }

    /** The preferences of one part of the program, kept under its name. */
    public PreferenceStore getStore(String name) {
        return new PreferenceStore(name);
    }
}
