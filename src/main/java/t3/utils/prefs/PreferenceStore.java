/*
 * Prefixes every key with the store's name and a dot, then passes it to Preferences; a store named
 * "wizard" reads and writes key "last" as "wizard.last". It holds no values itself, so every set
 * saves the file and notifies the listeners.
 */
package t3.utils.prefs;

/**
 * The preferences of one part of the program (a wizard, for example): its keys are kept in the
 * user's preferences under the part's name, as "name.key".
 */
public class PreferenceStore {

    private final String name;

    PreferenceStore(String name) {
        this.name = name;
    }

    public String getProperty(String key, String defaultValue) {
        return Preferences.getInstance().getProperty(name + "." + key, defaultValue);
    }

    public void setProperty(String key, String value) {
        Preferences.getInstance().setProperty(name + "." + key, value);
    }

    /** The value kept under the key, or null when there is none. */
    public String getString(String key) {
        // The same as getProperty with a null default.
        return getProperty(key, null);
    }

    /** Keeps the value under the key; it is saved at once. */
    public void putString(String key, String value) {
        setProperty(key, value);
    }

    /** Writes the user's preferences to their file. */
    public void save() {
        Preferences.getInstance().save();
    }
}
