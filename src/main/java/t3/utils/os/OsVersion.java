package t3.utils.os;

/**
 * Operating system versions the program treats apart.
 */
public enum OsVersion {
    /** macOS 11. */
    BIGSUR
}
