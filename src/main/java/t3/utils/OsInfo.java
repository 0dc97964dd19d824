/*
 * One shared instance reports the running system's version, reading the JVM properties afresh on
 * every call.
 */
package t3.utils;

import t3.utils.os.OsVersion;

/**
 * The operating system the program runs on, from the JVM's {@code os.name} and {@code os.version}.
 */
public final class OsInfo {

    private static final OsInfo INSTANCE = new OsInfo();

    private OsInfo() {
    }

    /** The running system. */
    public static OsInfo get() {
        return INSTANCE;
    }

    /** The system's version when it is one of {@link OsVersion}; null otherwise. */
    public OsVersion getVersion() {
        // Only a Mac whose os.version starts with "11." maps to BIGSUR: "11.4" gives BIGSUR, while
        // "10.15.7" or any non-Mac system gives null.
        boolean mac = System.getProperty("os.name", "").startsWith("Mac");
        return mac && System.getProperty("os.version", "").startsWith("11.") ? OsVersion.BIGSUR : null;
    }
}
