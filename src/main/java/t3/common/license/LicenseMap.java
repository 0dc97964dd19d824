/*
 * Wraps a string-to-string map that LicenseRegistry writes and reads. Both the factory and toMap
 * copy, so neither side can change the other's map after the handoff.
 */
package t3.common.license;

import java.util.HashMap;
import java.util.Map;

/**
 * The licences saved by {@link LicenseRegistry}: kind name to value. Saved through XStream with
 * {@link LicenseMapConverter}.
 */
public final class LicenseMap {

    private final Map<String, String> entries;

    private LicenseMap(Map<String, String> entries) {
        this.entries = entries;
    }

    public static LicenseMap of(Map<String, String> entries) {
        return new LicenseMap(new HashMap<>(entries));
    }

    /** A copy of the entries. */
    public Map<String, String> toMap() {
        return new HashMap<>(entries);
    }
}
