/*
 * Represents a license whose details come from a LicenseBuilder, while its status is computed
 * afresh on each call from the application-wide AppContext rather than from stored fields.
 * getStatus looks up an activation record for the machine key, the license ID and the expiry
 * instant. If any of these is null the status is unknown; otherwise it is valid and lists the
 * administrator, ID and expiry date. getDisplayInfoString reuses that status title, so the text
 * follows the current AppContext state.
 */
package t3.common.license;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.Locale;

import t3.app.ActivationRecord;
import t3.app.AppContext;
import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import t3.utils.ProductEdition;

public class AccessManagerLicense implements License {

    private final String customerName;
    private final String administrator;
    private final String customerEmail;
    private final String customerCompany;

    /**
     * Package-private, so instances are made through LicenseBuilder.build(). Only the four string
     * values are copied, and each stays null if its builder setter was never called; expiry is
     * instead read from AppContext in getStatus.
     */
    AccessManagerLicense(LicenseBuilder lb) {
        customerName = lb.getCustomerName();
        customerEmail = lb.getCustomerEmail();
        customerCompany = lb.getCustomerCompany();
        administrator = lb.getAdministrator();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return "Access Manager License";
    }

    @Override
    public String getDisplayInfoString() {
        return getStatus().getTitle();
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return "";
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet getEditions() {
        // A fixed single-edition set, whatever the builder held.
        return EnumSet.of(ProductEdition.ENTERPRISE);
    }

    @Override
    public StatusInfo getStatus() {
        AppContext appContext = AppContext.instance();

        ActivationRecord record = ActivationRecord.of(appContext.getMachineKey());
        String licenseId = appContext.getLicenseId();
        Instant expiresAt = appContext.getLicenseExpiry();

        if (record == null || licenseId == null || expiresAt == null) {
            return StatusInfo.unknown();
        }

        // Formats in the JVM default time zone with English month names, giving a day number, full
        // month name and four-digit year. An instant at midnight UTC can therefore show as the
        // previous day in a zone west of UTC.
        String formattedDate = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH).withZone(ZoneId.systemDefault()).format(expiresAt);

        // String concatenation turns a null administrator into the text "null".
        return StatusInfo.valid("Your license is administered by: " +
                administrator + "\nLicense ID: " + licenseId +
                "\nExpires on " + formattedDate);
    }

    public String getCustomerName() {
        return customerName;
    }

    @Override
    public boolean isCommercial() {
        return true;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerCompany() {
        return customerCompany;
    }
}
