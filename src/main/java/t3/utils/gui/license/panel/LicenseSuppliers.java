/*
 * Bundles seven suppliers: a session licence, an online licence and an offline licence, account
 * details for online and for offline, and the e-mail and the company. Nothing is fetched when the
 * object is built. Each getter returns the supplier itself, so the caller decides when to call
 * get() and sees the value current at that moment.
 */
package t3.utils.gui.license.panel;

import java.util.function.Supplier;

import t3.common.account.AccountDetails;
import t3.common.license.License;

/**
 * The sources a profile summary reads, as suppliers, so that it can be built from the live sources
 * or from fixed values.
 */
class LicenseSuppliers {
    /**
     * The fields are final and never reassigned, so an instance always hands out the same supplier
     * objects; swapping a source means building a new LicenseSuppliers.
     */
    private final Supplier<License> sessionLicense;
    private final Supplier<License> onlineLicense;
    private final Supplier<AccountDetails> onlineAccountDetails;
    private final Supplier<License> offlineLicense;
    private final Supplier<AccountDetails> offlineAccountDetails;
    private final Supplier<String> email;
    private final Supplier<String> company;

    LicenseSuppliers(Supplier<License> sessionLicense, Supplier<License> onlineLicense,
            Supplier<AccountDetails> onlineAccountDetails, Supplier<License> offlineLicense,
            Supplier<AccountDetails> offlineAccountDetails, Supplier<String> email, Supplier<String> company) {
        this.sessionLicense = sessionLicense;
        this.onlineLicense = onlineLicense;
        this.onlineAccountDetails = onlineAccountDetails;
        this.offlineLicense = offlineLicense;
        this.offlineAccountDetails = offlineAccountDetails;
        this.email = email;
        this.company = company;
    }

    Supplier<License> getSessionLicense() {
        return sessionLicense;
    }

    Supplier<License> getOnlineLicense() {
        return onlineLicense;
    }

    Supplier<AccountDetails> getOnlineAccountDetails() {
        return onlineAccountDetails;
    }

    Supplier<License> getOfflineLicense() {
        return offlineLicense;
    }

    Supplier<AccountDetails> getOfflineAccountDetails() {
        return offlineAccountDetails;
    }

    Supplier<String> getEmail() {
        return email;
    }

    Supplier<String> getCompany() {
        return company;
    }
}
