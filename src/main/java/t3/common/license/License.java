/*
 * Each kind supplies a name, display name, editions, status and accept, and every other query is a
 * default built on those. Activity comes from the status and edition queries from the edition set.
 * isLicensed combines activity with the commercial flag, which defaults to false. The expiry
 * queries rest on getExpirationDate, which is null by default.
 */
package t3.common.license;

import java.time.Clock;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.EnumSet;

import t3.utils.ProductEdition;

/**
 * A licence of one of the kinds {@link LicenseVisitor} visits. Each kind says its name, status and
 * the editions it grants; the other questions have answers derived from those, which a kind
 * overrides where it knows better.
 */
public interface License extends LicenseStatus {

    /** No licence: grants no edition and is never active. */
    License UNLICENSED = new EmptyLicense();

    String getName();

    String getDisplayName();

    Object accept(LicenseVisitor visitor);

    /** The editions the licence grants; empty, never null, when it grants none. */
    EnumSet<ProductEdition> getEditions();

    StatusInfo getStatus();

    /** The status's title. */
    default String getDisplayInfoString() {
        return getStatus().getTitle();
    }

    /** The licence field of a crash report: the licence's name. */
    default String toCrashReportEditionFieldText() {
        return getName();
    }

    /** Whether the status makes the licence usable now. */
    default boolean isActive() {
        return getStatus().isAvailable();
    }

    default boolean isCommercial() {
        return false;
    }

    default boolean isNonCommercial() {
        return false;
    }

    default boolean isAccountBased() {
        return false;
    }

    default boolean isAccountBacked() {
        return false;
    }

    default boolean needsRefresh() {
        return false;
    }

    default boolean isTrial() {
        return false;
    }

    default boolean isGracePeriod() {
        return false;
    }

    default boolean isPerpetual() {
        return false;
    }

    default boolean isShortTerm() {
        return false;
    }

    default boolean isTeam() {
        return false;
    }

    /** The day the licence ends, or null when it has none. */
    default LocalDate getExpirationDate() {
        return null;
    }

    /**
     * Alias of getExpirationDate, which is the method kinds override.
     */
    default LocalDate getExpiryDate() {
        return getExpirationDate();
    }

    /** Days from today (by the clock) to the expiry date; negative once it has passed. */
    default int getDaysRemaining(Clock clock) {
        // The expiry date must not be null here, because ChronoUnit.between throws on a null end.
        // Example: today the 1st and expiry the 11th of the same month gives 10.
        return (int) ChronoUnit.DAYS.between(LocalDate.now(clock), getExpiryDate());
    }

    /** The largest edition granted, or null when none is. */
    default ProductEdition getPrimaryEdition() {
        // Editions are ordered by enum declaration, so the last declared of the granted editions
        // wins, and an empty set gives null.
        return getEditions().stream().max(Comparator.naturalOrder()).orElse(null);
    }

    /**
     * Alias of getPrimaryEdition.
     */
    default ProductEdition getEdition() {
        return getPrimaryEdition();
    }

    /** The edition kept once a trial on top of this licence ends: its own, or the smallest. */
    default ProductEdition getFallbackEdition() {
        ProductEdition edition = getPrimaryEdition();
        // Example: an empty edition set has no primary edition, so CORE is returned.
        return edition != null ? edition : ProductEdition.CORE;
    }

    /** Active and commercial. */
    @Override
    default boolean isLicensed() {
        // With the defaults alone this is always false; only a kind that overrides isCommercial
        // can be licensed.
        return isActive() && isCommercial();
    }

    @Override
    default boolean isProjectLicense() {
        return false;
    }

    @Override
    default boolean isFreeLicense() {
        return false;
    }

    @Override
    default boolean isBasic() {
        // The edition checks test membership, so a licence that grants several editions answers
        // true for each of them.
        return getEditions().contains(ProductEdition.BASIC);
    }

    @Override
    default boolean isPro() {
        return getEditions().contains(ProductEdition.PROFESSIONAL);
    }

    /**
     * Alias of isPro.
     */
    default boolean isProfessional() {
        return isPro();
    }

    @Override
    default boolean isUltimate() {
        return getEditions().contains(ProductEdition.ULTIMATE);
    }

    @Override
    default boolean isPremium() {
        return getEditions().contains(ProductEdition.ENTERPRISE);
    }
}
