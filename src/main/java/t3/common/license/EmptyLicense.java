/*
 * Fixes an empty edition set and an UNKNOWN status, so isActive is false; accept dispatches to the
 * visitor's EmptyLicense overload.
 */
package t3.common.license;

import java.util.EnumSet;

import t3.utils.ProductEdition;

/**
 * No licence at all ({@link License#UNLICENSED}): no edition, status unknown.
 */
public class EmptyLicense extends SimpleLicense {

    public EmptyLicense() {
        super("UNLICENSED", "No license", EnumSet.noneOf(ProductEdition.class), StatusInfo.unknown());
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }
}
