/*
 * Reads the editor indentation from the shared preferences singleton on every call, falling back
 * to two spaces when the stored value cannot be used.
 */
package t3.utils.prefs.editor;

import org.pmw.tinylog.Logger;

import t3.utils.prefs.Preferences;

/**
 * The user's code editor preferences, read from {@link Preferences}.
 */
public final class EditorPreferences {

    /** Preference keys, stored under the constant's name. */
    private enum Key {
        editorIndentation
    }

    private static final int DEFAULT_INDENTATION = 2;

    private static final EditorPreferences instance = new EditorPreferences();

    private EditorPreferences() {
    }

    public static EditorPreferences getInstance() {
        return instance;
    }

    /**
     * @return The number of spaces per indentation level in formatted text; unset, malformed or
     * negative, the default.
     */
    public int getIndentation() {
        String value = Preferences.getInstance().get(Key.editorIndentation);
        // An empty value means unset and gives the default with no warning; anything else is
        // trimmed first, so " 4 " gives 4.
        if (!value.isEmpty()) {
            try {
                int indentation = Integer.parseInt(value.trim());
                if (indentation >= 0) {
                    return indentation;
                }
            } catch (NumberFormatException e) {
                // falls through to the warning
            }
            // Reached for text that is not an integer or is negative, e.g. "tab" or "-1"; both
            // then give the default.
            Logger.warn("Ignoring malformed editor indentation preference: {}", value);
        }
        return DEFAULT_INDENTATION;
    }
}
