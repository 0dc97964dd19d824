/*
 * Wraps a LicenseToken as the team licence installed from a file. Every licence fact is read from
 * the token on each call and nothing is cached, so a status check always uses the current date.
 * getStatus first rejects a token without an edition, checks the date only for a token that is not
 * perpetual, and otherwise reports the licence id as valid.
 */
package t3.common.license.file;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.License;
import t3.common.license.LicenseToken;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import t3.utils.ProductEdition;

/**
 * A team licence installed from a licence file and registered in the LicenseRegistry: its fields
 * come from the verified licence certificate. A perpetual one has no expiry but an update period
 * that ends on the expiry date.
 */
public class FileLicense implements License {

    private final LicenseToken token;

    public FileLicense(LicenseToken token) {
        this.token = token;
    }

    @Override
    public String getName() {
        return "FILE";
    }

    @Override
    public String getDisplayName() {
        // A token without an edition still gets a display name, with "Team" as the fallback; for
        // example, a null edition gives "Team license".
        ProductEdition edition = getEdition();
        return (edition == null ? "Team" : edition.displayString()) + " license";
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet<ProductEdition> getEditions() {
        return token.getEditions();
    }

    /** Valid until the expiry date unless perpetual; a licence without an edition is invalid. */
    @Override
    public StatusInfo getStatus() {
        // The edition check comes first, so a token that has no edition and has also run out
        // reports no edition rather than expired.
        if (token.getEdition() == null) {
            return StatusInfo.noEdition();
        } else if (hasExpiry() && getExpiryDate().isBefore(LocalDate.now())) {
            // The date is compared with today, so the licence is still valid on its expiry day and
            // counts as expired from the next day.
            return StatusInfo.expired("License expired on " + getExpiryDate());
        }
        return StatusInfo.valid("License " + getLicenseId());
    }

    public String getLicenseId() {
        return token.getLicenseId();
    }

    public boolean hasExpiry() {
        // Perpetual and having an expiry are exact opposites, so getStatus never checks dates for
        // a perpetual token.
        return !token.isPerpetual();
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
    public boolean isShortTerm() {
        return token.isShortTerm();
    }

    /** A short-term licence is a project licence. */
    @Override
    public boolean isProjectLicense() {
        return isShortTerm();
    }

    @Override
    public boolean isCommercial() {
        return !token.isNonCommercial();
    }

    @Override
    public boolean isTeam() {
        // Every file licence counts as a team licence, whatever edition its token holds.
        return true;
    }
}
