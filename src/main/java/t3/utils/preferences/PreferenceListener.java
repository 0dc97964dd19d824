/*
 * Preferences calls it after saving each changed value, passing only that key.
 */
package t3.utils.preferences;

import java.util.Set;

/**
 * Hears which preference keys changed.
 */
@FunctionalInterface
public interface PreferenceListener {

    void preferencesChanged(Set<String> changedKeys);
}
