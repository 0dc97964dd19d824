/*
 * Holds three integers and orders versions by major, then minor, then patch, so 4.10.0 sorts after
 * 4.9.9. parse turns text into a version, and isOlderThan, isNewerThan and isAtLeast all rest on
 * compareTo. equals and hashCode use the same three numbers, so equal versions hash alike.
 */
package t3.utils.connman.version;

import java.util.Objects;

/**
 * A MongoDB server (or tool) version, major.minor.patch, ordered by its numbers.
 */
public final class ServerVersion implements Comparable<ServerVersion> {

    private final int major;
    private final int minor;
    private final int patch;

    private ServerVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static ServerVersion of(int major, int minor) {
        return of(major, minor, 0);
    }

    public static ServerVersion of(int major, int minor, int patch) {
        return new ServerVersion(major, minor, patch);
    }

    /**
     * Reads a version such as "7.0.2" or "4.4.0-rc1"; missing or non-numeric parts count as 0.
     */
    public static ServerVersion parse(String text) {
        int[] parts = new int[3];
        // Splitting on dots and hyphens gives "4.4.0-rc1" the parts 4, 4, 0 and rc1; only the
        // first three are read, so a suffix is ignored, and null gives no parts and so 0.0.0.
        String[] split = text == null ? new String[0] : text.split("[.-]");
        for (int i = 0; i < parts.length && i < split.length; i++) {
            try {
                parts[i] = Integer.parseInt(split[i].trim());
            } catch (NumberFormatException e) {
                // The first part that is not a number stops reading, so later numbers are dropped
                // too: "7.x.2" reads as 7.0.0.
                break;
            }
        }
        return of(parts[0], parts[1], parts[2]);
    }

    public boolean isOlderThan(ServerVersion other) {
        return compareTo(other) < 0;
    }

    public boolean isNewerThan(ServerVersion other) {
        return compareTo(other) > 0;
    }

    public boolean isAtLeast(ServerVersion other) {
        return compareTo(other) >= 0;
    }

    public String getVersionString() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public int compareTo(ServerVersion other) {
        int c = Integer.compare(major, other.major);
        if (c == 0) {
            c = Integer.compare(minor, other.minor);
        }
        return c != 0 ? c : Integer.compare(patch, other.patch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerVersion && compareTo((ServerVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch);
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
