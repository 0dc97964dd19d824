/*
 * Static facade that forwards licence questions to AppInfo so views need not call it directly; it
 * holds no state and only delegates.
 */
package t3.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * The licence gate of the editions' features, as the views see it: every answer comes from
 * {@link AppInfo}.
 */
public final class LicenseFeature {

    private LicenseFeature() {
    }

    /**
     * Whether the current licence grants the feature; when it does not, the user is told on the
     * shell and the answer is false.
     */
    public static boolean checkAvailable(Shell shell, Feature feature) {
        // Any message to the user is shown by AppInfo on the given shell.
        return AppInfo.checkFeature(shell, feature);
    }

    /** The name of the product whose edition the user runs. */
    public static String getEditionName() {
        return AppInfo.getProductName();
    }
}
