/*
 * Enumerates the three ways a shell executable is sourced, ties each to a properties key, and maps
 * a key back to its constant.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

import java.util.Objects;

public enum ShellType {

    BUNDLED("bundled"),
    ON_PATH("on_path"),
    USER_SPECIFIED("user_specified");

    private final String propertiesKey;

    ShellType(String propertiesKey) {
        this.propertiesKey = Objects.requireNonNull(propertiesKey);
    }

    public String getPropertiesKey() {
        return propertiesKey;
    }

    /**
     * Returns null for a null, empty or unknown key; the match is exact and case-sensitive, so
     * "On_Path" finds nothing.
     */
    public static ShellType fromPropertiesKey(String key) {
        if (Strings.isNullOrEmpty(key)) {
            return null;
        }
        for (ShellType shellType : values()) {
            if (shellType.propertiesKey.equals(key)) {
                return shellType;
            }
        }
        return null;
    }

}
