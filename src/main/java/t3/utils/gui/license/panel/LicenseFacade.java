/*
 * Gathers the ordered list of licenses the panel shows and the account details printed above them.
 * The data comes from static shared sources: a license registry, the online license manager, the
 * offline free-license source and the account manager. Which sources are read depends on whether
 * the app context reports cloud mode. In cloud mode with an active access-manager session license,
 * that license is listed first and the online and offline sources are skipped. buildLabelProvider
 * reads everything through the LicenseSuppliers it is given rather than the static fields.
 */
package t3.utils.gui.license.panel;

import java.util.ArrayList;
import java.util.List;

import t3.cloud.AccountService;
import t3.cloud.AccountSession;
import t3.app.AppContext;
import t3.cloud.account.OnlineAccountProvider;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.LicenseProvider;
import t3.common.license.LicenseRegistry;
import t3.common.license.file.FileLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.free.OfflineLicenseSource;
import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.LicenseManager;
import t3.common.license.trial.SubscriptionLicense;

/**
 * Collects the licenses and account details shown in the license panel.
 */
public class LicenseFacade {

    /**
     * Single registry shared by all callers, including the Reactivate button in LicenseDescriber
     * through getLicenseRegistry.
     */
    private static final LicenseRegistry licenseRegistry = new LicenseRegistry();

    private static final LicenseManager onlineSource = LicenseManager.getInstance();

    private static final OfflineLicenseSource offlineSource = OfflineLicenseSource.getInstance();

    private static final AccountManager accountManager = AccountManager.INSTANCE;

    /**
     * The order of the add calls sets the display order, active licenses first and inactive or
     * invalid ones after. Each helper tests with instanceof, so a null or other-typed source adds
     * nothing. For example, an active account license plus an ended subscription with
     * includeInactivePlans false yields just the account license.
     */
    public static List getLicenses(boolean includeInactivePlans) {
        List licenses = new ArrayList();

        if (AppContext.getInstance().isCloudEnabled()) {
            License sessionLicense = AccountSession.getCurrent().getLicense();
            // Only an active access-manager license takes this path; otherwise control falls
            // through to the non-cloud sources even in cloud mode.
            if (sessionLicense instanceof AccessManagerLicense && sessionLicense.isActive()) {
                licenses.add(sessionLicense);

                License fileLicense = licenseRegistry.getFileLicense();
                License subscriptionLicense = licenseRegistry.getSubscriptionLicense();
                addActiveFileLicense(fileLicense, licenses);
                addActiveSubscription(subscriptionLicense, licenses);
                addInactiveFileLicense(fileLicense, licenses);
                addInactiveSubscription(includeInactivePlans, subscriptionLicense, licenses);

                return licenses;
            }
        }

        License fileLicense = licenseRegistry.getFileLicense();
        License subscriptionLicense = licenseRegistry.getSubscriptionLicense();
        License onlineLicense = onlineSource.getLicense();
        License offlineLicense = offlineSource.getLicense();

        addActiveServerLicense(onlineLicense, licenses);
        addActiveFileLicense(fileLicense, licenses);
        addActiveSubscription(subscriptionLicense, licenses);
        addInvalidServerLicense(onlineLicense, licenses);
        addInactiveFileLicense(fileLicense, licenses);
        addFreeLicense(onlineLicense, offlineLicense, licenses);
        addInactiveSubscription(includeInactivePlans, subscriptionLicense, licenses);

        return licenses;
    }

    private static void addInactiveSubscription(boolean includeInactivePlans, License subscriptionLicense, List licenses) {
        if (subscriptionLicense instanceof SubscriptionLicense) {
            SubscriptionLicense subscription = (SubscriptionLicense)subscriptionLicense;
            // Ended or deactivated trials are listed only when the caller asks for inactive plans.
            if ((subscription.isEnded() || subscription.isDeactivated()) && includeInactivePlans) {
                licenses.add(subscriptionLicense);
            }
        }
    }

    private static void addFreeLicense(License onlineLicense, License offlineLicense, List licenses) {
        // The offline free license is listed only if the online source holds no account license in
        // any state and the free license's status reports available.
        if (!(onlineLicense instanceof AccountLicense) && offlineLicense instanceof FreeLicense && offlineLicense.getStatus().isAvailable()) {
            licenses.add(offlineLicense);
        }
    }

    private static void addInactiveFileLicense(License fileLicense, List licenses) {
        if (fileLicense instanceof FileLicense && !fileLicense.isActive()) {
            licenses.add(fileLicense);
        }
    }

    private static void addInvalidServerLicense(License onlineLicense, List licenses) {
        if (onlineLicense instanceof AccountLicense && !onlineLicense.isActive()) {
            licenses.add(onlineLicense);
        }
    }

    private static void addActiveSubscription(License subscriptionLicense, List licenses) {
        if (subscriptionLicense instanceof SubscriptionLicense) {
            SubscriptionLicense subscription = (SubscriptionLicense)subscriptionLicense;
            if (!subscription.isEnded() && !subscription.isDeactivated()) {
                licenses.add(subscriptionLicense);
            }
        }
    }

    private static void addActiveFileLicense(License fileLicense, List licenses) {
        if (fileLicense instanceof FileLicense && fileLicense.isActive()) {
            licenses.add(fileLicense);
        }
    }

    private static void addActiveServerLicense(License onlineLicense, List licenses) {
        if (onlineLicense instanceof AccountLicense && onlineLicense.isActive()) {
            licenses.add(onlineLicense);
        }
    }

    public static AccountService getAccountService() {
        // In cloud mode a new OnlineAccountProvider is created on every call; otherwise the shared
        // account manager is returned.
        return AppContext.getInstance().isCloudEnabled() ? new OnlineAccountProvider() : accountManager;
    }

    public static LicenseProvider getLicenseProvider() {
        return AppContext.getInstance().isCloudEnabled() ? new OnlineAccountProvider() : onlineSource;
    }

    public static LicenseManager getOnlineSource() {
        return onlineSource;
    }

    public static AccountDetails getAccountDetails() {
        // Session details are used only when cloud mode is on and the context has account details;
        // otherwise the account manager supplies them.
        if (AppContext.getInstance().isCloudEnabled() && AppContext.getInstance().hasAccountDetails()) {
            AccountSession session = AccountSession.getCurrent();
            return new AccountDetails(session.getFullName(), session.getEmail());
        } else {
            return accountManager.getAccountDetails();
        }
    }

    public static LicenseRegistry getLicenseRegistry() {
        return licenseRegistry;
    }

    public static LicenseInfo createLabelProvider() {
        // The session supplier yields null when no session is active, which buildLabelProvider
        // handles like any non-access-manager license. The license list excludes inactive plans.
        return buildLabelProvider(new LicenseSuppliers(
            () -> AppContext.getInstance().isSessionActive() ? AccountSession.getCurrent().getLicense() : null,
            onlineSource::getLicense,
            accountManager::getAccountDetails,
            offlineSource::getLicense,
            LicenseFacade::getAccountDetails,
            onlineSource::getCustomerEmail,
            onlineSource::getCustomerCompany),
            LicenseFacade.getLicenses(false));
    }

    /**
     * Takes account data from the first source that applies: an access-manager session license,
     * then an account online license, then an offline free license with non-null offline account
     * details. If none applies, the result has no account and empty email, company and name. The
     * free-license path leaves name empty.
     */
    static LicenseInfo buildLabelProvider(LicenseSuppliers suppliers, List licenses) {
        boolean hasAccount = false;
        String email = "";
        String company = "";
        String name = "";

        Object sessionLicense = suppliers.getSessionLicense().get();
        if (sessionLicense instanceof AccessManagerLicense) {
            AccessManagerLicense license = (AccessManagerLicense)sessionLicense;
            hasAccount = true;
            email = license.getCustomerEmail();
            company = license.getCustomerCompany();
            name = license.getCustomerName();
        } else {
            Object onlineLicense = suppliers.getOnlineLicense().get();
            if (onlineLicense instanceof AccountLicense) {
                AccountLicense license = (AccountLicense)onlineLicense;
                hasAccount = true;
                email = license.getCustomerEmail();
                company = license.getCustomerCompany();
                AccountDetails details = suppliers.getOnlineAccountDetails().get();
                // Missing online account details give an empty name rather than null.
                name = details == null ? "" : details.getFullName();
            } else {
                Object offlineLicense = suppliers.getOfflineLicense().get();
                if (offlineLicense instanceof FreeLicense) {
                    AccountDetails details = suppliers.getOfflineAccountDetails().get();
                    if (details != null) {
                        hasAccount = true;
                        email = suppliers.getEmail().get();
                        company = suppliers.getCompany().get();
                    }
                }
            }
        }
        return new LicenseInfo(email, company, name, hasAccount, licenses);
    }
}
