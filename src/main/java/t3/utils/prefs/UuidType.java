/*
 * Names the byte orders a legacy binary subtype 3 UUID may have been written in; each constant's
 * own name is its short display form.
 */
package t3.utils.prefs;

/**
 * How legacy UUIDs (binary subtype 3) are encoded: the byte order of the driver that wrote them.
 */
public enum UuidType {
    /** Unspecified: the bytes as stored. */
    LUUID,
    /** .NET (C#) driver. */
    CSUUID,
    /** Java driver. */
    JUUID,
    /** Python driver. */
    PYUUID;

    /** The name the shell uses for such values, e.g. "JUUID". */
    public String toShortString() {
        return name();
    }
}
