/*
 * Declares the yes-or-no questions about a licence; License answers all of them by default from
 * its status, flags and editions.
 */
package t3.common.license;

/**
 * A licence's standing as the notices ask it: whether it licenses the program at all, and which
 * kind and edition it is.
 */
public interface LicenseStatus {

    boolean isLicensed();

    boolean isProjectLicense();

    boolean isFreeLicense();

    boolean isPremium();

    boolean isBasic();

    boolean isPro();

    boolean isUltimate();
}
