/*
 * Reads the last code-generation language from the "CodeGeneration" preference store under the
 * "lastSelectedLanguage" key, which are the store and key QueryCodeWidget writes to.
 */
package t3.eldanex.gui.querycode;

import t3.utils.prefs.PreferenceManager;
import t3.utils.prefs.PreferenceStore;

/**
 * Persistence helpers for the last selected code-generation language.
 */
public final class CodeGenSettings {

    private static final String STORE_NAME = "CodeGeneration" ;
    private static final String LAST_LANGUAGE_KEY = "lastSelectedLanguage" ;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private CodeGenSettings() {
    }

    /**
     * Returns the last selected code-generation language.
     */
    public static String getLastLanguage() {
        final PreferenceStore store = PreferenceManager.getInstance().getStore(STORE_NAME) ;
        return readLanguage(store) ;
    }

    static String readLanguage(PreferenceStore store) {
        return store.getString(LAST_LANGUAGE_KEY) ;
    }
}
