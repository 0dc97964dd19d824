/*
 * Fixes the name, display name, a CORE-only edition set and a valid status through SimpleLicense;
 * accept dispatches to the visitor's CommunityLicense overload.
 */
package t3.common.license;

import java.util.EnumSet;

import t3.utils.ProductEdition;

/**
 * The community edition: always valid, and grants the smallest edition only.
 */
public class CommunityLicense extends SimpleLicense {

    public CommunityLicense() {
        super("COMMUNITY", "Community Edition", EnumSet.of(ProductEdition.CORE), StatusInfo.valid("Community Edition"));
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }
}
