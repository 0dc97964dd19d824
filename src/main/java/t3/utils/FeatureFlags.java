/*
 * Reads an on/off flag per constant, looking first at a system property and then at the stored
 * preference. The lookup runs on every isEnabled call, so nothing is cached. FEATURE_FLAGS doubles
 * as the master switch through getInstance.
 */
package t3.utils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import t3.utils.prefs.Preferences;

/**
 * Feature flags. A flag is set by the system property "eldanex.feature." plus its name in lower
 * case (for example -Deldanex.feature.team_sharing=true), or else by the preference under its name;
 * a flag set in neither place is off.
 */
public enum FeatureFlags {
    /** The master switch: whether this installation takes part in feature flags at all. */
    FEATURE_FLAGS,
    ACCESS_MANAGER,
    AI_HELPER_GLOBAL,
    AI_HELPER_PLUS,
    GIT_INTEGRATION,
    ITEM_ALIASES,
    ITEM_ANNOTATIONS,
    ITEM_LABELS,
    ROBO,
    SHAREABLE_TASKS,
    STARRED_ITEMS,
    STUDIO3T_MCP_SERVER,
    TEAM_SHARING,
    TEAM_SHARING_COPY_CONNECTION_PASSWORD;

    private static final String PROPERTY_PREFIX = "eldanex.feature.";
    private static final String TOAST_DURATION_PROPERTY = "eldanex.toastDurationMillis";
    private static final long DEFAULT_TOAST_DURATION_MILLIS = 5000;

    /** The flags as a whole; its {@link #isEnabled()} is the master switch. */
    public static FeatureFlags getInstance() {
        return FEATURE_FLAGS;
    }

    public boolean isEnabled() {
        return isEnabled(false);
    }

    /** Whether the flag is on, or defaultValue when it is set nowhere. */
    public boolean isEnabled(boolean defaultValue) {
        // Locale.ROOT keeps the property name independent of the default locale, so ITEM_LABELS
        // always gives "eldanex.feature.item_labels".
        String value = System.getProperty(PROPERTY_PREFIX + name().toLowerCase(Locale.ROOT));
        // The preference is read only when the property is absent. A property set to "" still
        // takes precedence and yields defaultValue, as does a null or blank preference.
        if (value == null) {
            value = Preferences.getInstance().get(this);
        }
        // parseBoolean accepts "true" in any letter case once trimmed; any other non-blank text,
        // such as "yes" or "1", means off.
        return StringUtils.isBlank(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** How long a toast stays open, from the system property "eldanex.toastDurationMillis". */
    public long getToastDurationMillis() {
        // Long.getLong falls back to 5000 when the property is missing or is not a number; every
        // constant returns the same value.
        return Long.getLong(TOAST_DURATION_PROPERTY, DEFAULT_TOAST_DURATION_MILLIS);
    }
}
