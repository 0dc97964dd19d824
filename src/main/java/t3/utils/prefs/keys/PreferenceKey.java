package t3.utils.prefs.keys;

/**
 * Keys of values kept in the preferences, read with {@code Preferences.get(Enum)} under the
 * constant's name.
 */
public enum PreferenceKey {
    /** The toolbar layout code; with "B", tools the licence lacks show as disabled items. */
    GlobalToolbar
}
