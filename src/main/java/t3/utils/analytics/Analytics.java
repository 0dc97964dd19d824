/*
 * Writes one info-level log line, prefixed "Usage: ", for each of a few feature events; the enum's
 * single constant serves as a stateless singleton.
 */
package t3.utils.analytics;

import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Records how features are used, in the application's log only: nothing is sent anywhere.
 */
public enum Analytics {
    INSTANCE;

    public void logIndexCopy() {
        log("indexes copied");
    }

    public void logIndexPaste() {
        log("indexes pasted");
    }

    public void logDataMaskingOpened() {
        log("data masking opened");
    }

    public void logManageUserRoleForSharedFolderOpened() {
        log("shared folder roles opened");
    }

    /**
     * @param exceptionClasses The class names of the causes of the changes that failed.
     */
    public void logUserRoleChangedForSharedFolder(boolean success, List<String> exceptionClasses) {
        // On failure the list's string form is appended, for example ", failed:
        // [java.io.IOException]"; on success nothing is appended.
        log("shared folder roles changed" + (success ? "" : ", failed: " + exceptionClasses));
    }

    private static void log(String event) {
        Logger.info("Usage: {}", event);
    }
}
