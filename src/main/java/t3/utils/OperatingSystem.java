/*
 * Answers which operating system family the JVM runs on from the Commons Lang SystemUtils flags,
 * which are fixed once when that class loads.
 */
package t3.utils;

import org.apache.commons.lang3.SystemUtils;

/**
 * The operating system the application runs on, from the "os.name" system property.
 */
public final class OperatingSystem {

    private OperatingSystem() {
    }

    public static boolean isMac() {
        return SystemUtils.IS_OS_MAC;
    }

    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }
}
