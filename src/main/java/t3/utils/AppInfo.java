/*
 * Answers which product and version are running and which features the current licence allows.
 * getCurrentLicense picks the licence afresh on each call from a fixed sequence of sources. Every
 * feature check, static or on the shared instance, goes back to it, so nothing is cached and a
 * licence change applies at the next check. Most public methods are alternative names that
 * delegate to hasFeature, checkFeature or INSTANCE; only checkFeature shows a dialog.
 */
package t3.utils;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.cloud.AccountSession;
import t3.common.license.License;
import t3.common.license.LicenseManager;
import t3.common.license.LicenseRegistry;
import t3.common.license.free.OfflineLicenseSource;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;

/**
 * The product's name, version and debug mode, and the edition checks on its features. A feature is
 * available only when the current licence ({@link #getCurrentLicense()}) is active and grants the
 * feature's edition ({@link Feature#minimumEnablingEdition()}) or a larger one.
 */
public final class AppInfo {

    private static final String PRODUCT_NAME = "Eldanex";
    private static final String DEBUG_PROPERTY = "eldanex.debug";
    private static final String DEVELOPMENT_VERSION = "development build";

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
        // getImplementationVersion reads the package's manifest entry and returns null when there
        // is none, for example when running from a classes folder.
        return version != null ? version : DEVELOPMENT_VERSION;
    }

    /** Whether the program runs in debug mode (system property "eldanex.debug" set to true). */
    public static boolean isDebugMode() {
        // Boolean.getBoolean is true only when the property holds "true", in any letter case; a
        // missing property or any other text means false.
        return Boolean.getBoolean(DEBUG_PROPERTY);
    }

    /**
     * The licence the edition checks follow: the first active one of the Access Manager session's
     * licence (when the Access Manager is on), the account licence of the stored usage token, the
     * registered file licence and the registered subscription, in that order; else the free licence
     * of the offline source. They are read in turn, afresh on each call, and only from certificates
     * that chain to the vendor's roots, so with nothing stored (or nothing that verifies) it is the
     * free licence, which grants only the smallest edition.
     */
    public static License getCurrentLicense() {
        LicenseRegistry registry = new LicenseRegistry();
        // Read once, before the stream, so the first supplier sees the session as it stood at the
        // start of the call.
        AccountSession session = AccountSession.getCurrent();
        // The stream is lazy, so the sources are asked in order and none are asked after the first
        // one that returns an active licence. Null answers and inactive licences are skipped. If
        // no source gives an active licence, the result is License.UNLICENSED.
        return Stream.<Supplier<License>>of(() -> session == null ? null : session.getLicense(),
                        LicenseManager.getInstance()::getLicense, registry::getFileLicense,
                        registry::getSubscriptionLicense, OfflineLicenseSource.getInstance()::getLicense)
                .map(Supplier::get)
                .filter(license -> license != null && license.isActive())
                .findFirst().orElse(License.UNLICENSED);
    }

    /** Whether the current licence is active and grants the feature's edition or a larger one. */
    public static boolean hasFeature(Feature feature) {
        License license = getCurrentLicense();
        // isActive is tested again because UNLICENSED is returned without passing the filter. An
        // edition that compares at or above the feature's minimum grants the feature, so any
        // larger edition also passes.
        return license.isActive() && license.getEditions().stream()
                .anyMatch(edition -> edition.compareTo(feature.minimumEnablingEdition()) >= 0);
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
        // Turns the constant's name into words; for example, a constant named BULK_EXPORT would
        // read "Bulk export".
        String featureName = StringUtils.capitalize(feature.name().toLowerCase(Locale.ROOT).replace('_', ' '));
        Logger.info("Feature {} is not licensed", feature);
        // The dialog is modal, so the caller gets false only after the user closes it.
        MessageDialog.openInformation(shell, PRODUCT_NAME,
                featureName + " needs a licence that includes it, and " + PRODUCT_NAME
                        + " has no such licence.");
        return false;
    }

    /**
     * The instance holds no state; its methods read the licence on each call, just as the static
     * methods do.
     */
    private static final AppInfo INSTANCE = new AppInfo();

    /** The product's licence state, as an object. */
    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /** The running session's licence state: the same object as {@link #getInstance()}. */
    public static AppInfo getSession() {
        return INSTANCE;
    }

    /** Whether the edition is limited: no active commercial licence is known. */
    public boolean isLimited() {
        // Tests isLicensed, whereas isRestricted tests isActive; both test the same freshly chosen
        // licence.
        return !getCurrentLicense().isLicensed();
    }

    /** Whether the session runs with no active licence at all, not even the free one. */
    public boolean isRestricted() {
        return !getCurrentLicense().isActive();
    }

    /** The licence's state: the same object as {@link #getInstance()}. */
    public static AppInfo getLicense() {
        return INSTANCE;
    }

    /** The running program's licence state: the same object as {@link #getInstance()}. */
    public static AppInfo getRuntime() {
        return INSTANCE;
    }

    /** The largest edition the current licence grants; null when it grants none. */
    public ProductEdition getEdition() {
        return getCurrentLicense().getPrimaryEdition();
    }

    /** The connection the user used last, or null when none is saved. */
    public static ConnectionInfo getConnectionInfo() {
        List<ConnectionInfo> connections = ConnectionRegistry.getInstance().getAll();
        // An empty registry gives null; otherwise the result is the registry's first entry.
        return connections.isEmpty() ? null : connections.get(0);
    }

    /** Like {@link #getInstance()}. */
    public static AppInfo current() {
        return INSTANCE;
    }
}
