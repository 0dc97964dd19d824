package t3.utils;

import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * The product's name, version and debug mode, and the edition checks on its features. A feature is
 * available only when the current licence grants it; no licence is known here, so none is.
 */
public final class AppInfo {

    private static final String PRODUCT_NAME = "Eldanex";
    private static final String DEBUG_PROPERTY = "eldanex.debug";
    private static final String DEVELOPMENT_VERSION = "development build";

    /** The features the current licence grants: none while no licence is known. */
    private static final Set<Feature> LICENSED_FEATURES = Set.of();

    private AppInfo() {
    }

    public static String getProductName() {
        return PRODUCT_NAME;
    }

    public static String getAppName() {
        return PRODUCT_NAME;
    }

    public static String getName() {
        return PRODUCT_NAME;
    }

    /**
     * The version in the Implementation-Version entry of the jar's manifest, or "development build"
     * when the classes do not run from such a jar.
     */
    public static String getVersion() {
        String version = AppInfo.class.getPackage().getImplementationVersion();
        return version != null ? version : DEVELOPMENT_VERSION;
    }

    /** Whether the program runs in debug mode (system property "eldanex.debug" set to true). */
    public static boolean isDebugMode() {
        return Boolean.getBoolean(DEBUG_PROPERTY);
    }

    /** Whether the current licence grants the feature. */
    public static boolean hasFeature(Feature feature) {
        return LICENSED_FEATURES.contains(feature);
    }

    /** Like {@link #checkFeature(Shell, Feature)}. */
    public static boolean hasFeature(Shell shell, Feature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureEnabled(Feature feature) {
        return hasFeature(feature);
    }

    /** Like {@link #checkFeature(Shell, Feature)}. */
    public static boolean isFeatureEnabled(Shell shell, Feature feature) {
        return checkFeature(shell, feature);
    }

    /** Whether menus show the feature at all: only when the licence grants it. */
    public static boolean isFeatureVisible(Feature feature) {
        return hasFeature(feature);
    }

    public static boolean isAvailable(Feature feature) {
        return hasFeature(feature);
    }

    /** Like {@link #checkFeature(Shell, Feature)}. */
    public static boolean checkFeatureAccess(Shell shell, Feature feature) {
        return checkFeature(shell, feature);
    }

    /**
     * Whether the current licence grants the feature. When it does not, a dialog on the shell tells
     * the user that the feature needs a licence, and the answer is false.
     */
    public static boolean checkFeature(Shell shell, Feature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        String featureName = StringUtils.capitalize(feature.name().toLowerCase(Locale.ROOT).replace('_', ' '));
        Logger.info("Feature {} is not licensed", feature);
        MessageDialog.openInformation(shell, PRODUCT_NAME,
                featureName + " needs a licence that includes it, and " + PRODUCT_NAME
                        + " has no such licence.");
        return false;
    }

    /** Whether the program runs as the limited edition: so while no licence grants a feature. */
    public static boolean isLimited() {
        return LICENSED_FEATURES.isEmpty();
    }
}
