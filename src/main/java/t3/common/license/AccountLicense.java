/*
 * Adapts a LicenseToken to the License and LicenseStatus interfaces, with nearly every query
 * delegating to the token fixed at construction. getStatus runs its checks in a set priority, so a
 * lapsed, non-perpetual expiration date outranks every other state. Its result is reused in the
 * crash-report text. The display and crash-report strings combine the primary edition, the license
 * ID and a full-style English expiration date.
 */
package t3.common.license;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.common.license.LicenseStatus;
import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import t3.utils.ByteFormatter;
import t3.utils.ProductEdition;

public class AccountLicense implements License, LicenseStatus {

    /** Full-style English date. */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
            .withLocale(Locale.ENGLISH);

    private final LicenseToken token;

    /**
     * Tokens without license info are rejected with IllegalArgumentException, and a null token
     * fails on the call itself. LicenseManager.getLicense filters such tokens out first and also
     * catches exceptions thrown here.
     */
    public AccountLicense(LicenseToken token) {
        if (token.hasLicenseInfo() == false) {
            throw new IllegalArgumentException("This token does not contain license info");
        }
        this.token = token;
    }

    @Override
    public boolean isAccountBased() {
        return true;
    }

    @Override
    public boolean isCommercial() {
        // The plain negation of the token's non-commercial flag, so trial or educational tokens
        // count as commercial unless they are also non-commercial.
        return !isNonCommercial();
    }

    @Override
    public boolean isNonCommercial() {
        return this.token.isNonCommercial();
    }

    public boolean isEducational() {
        return this.token.isEducational();
    }

    @Override
    public boolean needsRefresh() {
        return this.token.needsRefresh();
    }

    @Override
    public boolean isTrial() {
        return this.token.isTrial();
    }

    @Override
    public String getName() {
        return "ACCOUNT_BASED";
    }

    @Override
    public String getDisplayName() {
        return "Acme Workbench " + getPrimaryEdition().displayString() + " - Acme Account license";
    }

    @Override
    public String getDisplayInfoString() {
        // The seat label is "(no seat)" when there is no edition.
        // Otherwise the edition name is marked non-commercial, or educational, with non-commercial
        // checked first.

        String seatLabel;

        if (getSeat() == null) {
            seatLabel = "(no seat)";
        } else {
            seatLabel = getSeat().displayString();

            if (isNonCommercial()) {
                seatLabel = seatLabel + " (Non-commercial)";
            } else if (isEducational()) {
                seatLabel = seatLabel + " (Educational)";
            }
        }

        // Builds four lines: display name, license ID, seat label and expiration date. The
        // formatter throws if getExpirationDate returns null.
        return String.format("%s\nLicense ID: %s\nLicensed edition: %s\nExpiration date: %s",
                getDisplayName(),
                getLicenseId(),
                seatLabel,
                DATE_FORMATTER.format(getExpirationDate()));
    }

    @Override
    public Object accept(LicenseVisitor licenseVisitor) {
        return licenseVisitor.visit(this);
    }

    @Override
    public EnumSet getEditions() {
        // A missing edition yields an empty set rather than null, so callers always get a set.
        if (token.getEdition() != null) {
            return EnumSet.of(token.getEdition());
        } else {
            return EnumSet.noneOf(ProductEdition.class);
        }
    }

    /**
     * The first matching branch wins. For example, a perpetual, commercial token with a past
     * expiration date skips the first branch. If its expiresAt is still ahead, its machine status
     * is not the limit value, it has an edition and it is activated, it reaches the last branch
     * and is valid with its license ID.
     */
    @Override
    public StatusInfo getStatus() {
        LocalDate expirationDate = token.getExpirationDate();

        // Compares the local calendar date, while the later branch compares the token's expiresAt
        // instant, so a token can pass this check and still be reported expired below.
        if (expirationDate.isBefore(LocalDate.now()) && !token.isPerpetual()) {
            return StatusInfo.expired("License expired on " + ByteFormatter.format(expirationDate));
        } else if (token.isNonCommercial()) {
            Logger.warn("Non-expired non-commercial license detected.");
            return StatusInfo.invalid();
        } else if (token.getExpiresAt().isBefore(Instant.now())) {
            return StatusInfo.expired();
        } else if ("MACHINE_LIMIT_REACHED".equals(token.getMachineStatus())) {
            return StatusInfo.machineLimitReached();
        } else if (token.getEdition() == null) {
            return StatusInfo.noEdition();
        } else if (token.isActivated() == false) {
            return StatusInfo.invalid();
        } else {
            return StatusInfo.valid("License " + token.getLicenseId());
        }
    }

    public ProductEdition getSeat() {
        return this.token.getEdition();
    }

    public String getCustomerEmail() {
        return this.token.getCustomerEmail();
    }

    public String getCustomerCompany() {
        return this.token.getCustomerCompany();
    }

    public String getLicenseId() {
        return this.token.getLicenseId();
    }

    @Override
    public boolean isGracePeriod() {
        return token.isGracePeriod();
    }

    @Override
    public LocalDate getExpirationDate() {
        return token.getExpirationDate();
    }

    @Override
    public boolean isPerpetual() {
        return token.isPerpetual();
    }

    @Override
    public boolean isAccountBacked() {
        return true;
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return buildCrashReportText();
    }

    private String getSoftwareIdText() {
        return Integer.toString(getPrimaryEdition().getSoftwareId());
    }

    private String getFormattedExpiration() {
        return DATE_FORMATTER.format(getExpirationDate());
    }

    /**
     * Uses Objects.equals, so this is true when both seats are equal and also when both are null.
     */
    public boolean isSameSeat() {
        return Objects.equals(this.token.getRegisteredSeat(), this.token.getCurrentSeat());
    }

    /**
     * Produces a pipe-separated record with a fixed prefix and a trailing underscore: software ID,
     * status code, account-backed flag (always true), license ID and formatted expiration.
     * getStatus is evaluated again here, so the code reflects the moment of the call.
     */
    private String buildCrashReportText() {
        return String.format("acc-v1|%s|%s|%b|%s|%s|_",
                getSoftwareIdText(),
                getStatus().getCode().toString(),
                isAccountBacked(),
                getLicenseId(),
                getFormattedExpiration());
    }
}
