/*
 * Wraps a LicenseToken and a locally kept deactivation flag as the trial licence, and reads the
 * token again on each query. getStatus checks, in order, whether the trial has ended, whether it
 * was deactivated and whether the token has an edition. Because of that order, an ended trial
 * reports expired even when it is also deactivated. The expiration date and the end date are the
 * same token value.
 */
package t3.common.license.trial;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.License;
import t3.common.license.LicenseToken;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import t3.utils.ProductEdition;

/**
 * The full product trial registered in the LicenseRegistry: its fields come from the verified
 * licence certificate; it ends on its expiration date and can be deactivated locally.
 */
public class SubscriptionLicense implements License {

    private final LicenseToken token;
    /**
     * Final, so a change of deactivation needs a new instance.
     */
    private final boolean deactivated;

    public SubscriptionLicense(LicenseToken token, boolean deactivated) {
        this.token = token;
        this.deactivated = deactivated;
    }

    @Override
    public String getName() {
        return "TRIAL";
    }

    @Override
    public String getDisplayName() {
        return "Full Product Trial";
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet<ProductEdition> getEditions() {
        return token.getEditions();
    }

    /** Ended, deactivated, without an edition, or else valid. */
    @Override
    public StatusInfo getStatus() {
        // An ended trial reports its end date before any other problem is considered.
        if (isEnded()) {
            return StatusInfo.expired("Trial ended on " + getEndDate());
        } else if (deactivated) {
            return StatusInfo.invalid();
        } else if (token.getEdition() == null) {
            return StatusInfo.noEdition();
        }
        return StatusInfo.valid(getDisplayName());
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public LocalDate getExpirationDate() {
        return getEndDate();
    }

    public LocalDate getEndDate() {
        return token.getExpirationDate();
    }

    /** Whether the end date has passed; a trial without one never ends. */
    public boolean isEnded() {
        LocalDate end = getEndDate();
        // The trial is still running on its end day D and has ended from D+1 on. A null end date
        // never counts as ended.
        return end != null && end.isBefore(LocalDate.now());
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public boolean isExtended() {
        return token.isExtended();
    }
}
