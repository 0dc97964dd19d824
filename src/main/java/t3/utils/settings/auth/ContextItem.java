/*
 * A singleton that reads the OIDC token cache switch from Preferences on every call, so a changed
 * preference applies at the next check without being cached here.
 */
package t3.utils.settings.auth;

import t3.utils.prefs.Preferences;

/**
 * The setting that switches the in-memory cache of OIDC tokens per connection, read from
 * {@link Preferences} under "oidcTokenCache". It is on unless set to "false".
 */
public final class ContextItem {

    /** Preference keys, stored under the constant's name. */
    private enum Key {
        /**
         * The constant's name is the stored key, so renaming it changes which preference is read.
         */
        oidcTokenCache
    }

    private static final ContextItem instance = new ContextItem();

    private ContextItem() {
    }

    public static ContextItem getInstance() {
        return instance;
    }

    /** Whether the tokens of a connection are kept for its next sign-in. */
    public boolean isEnabled() {
        // Only the text "false", in any case and with surrounding spaces, turns the cache off. For
        // example, " False " disables it, while "no" or "0" leave it on. trim requires get to
        // return a non-null string.
        return !"false".equalsIgnoreCase(Preferences.getInstance().get(Key.oidcTokenCache).trim());
    }
}
