/*
 * Builds the fixed licence used when nothing is installed: a SimpleLicense named "FREE" that holds
 * only CORE and a status that is always valid. Visitors tell it apart through their own visit
 * overload.
 */
package t3.common.license.free;

import java.util.EnumSet;

import t3.common.license.LicenseVisitor;
import t3.common.license.SimpleLicense;
import t3.common.license.StatusInfo;
import t3.utils.ProductEdition;

/**
 * The free use that needs no licence: always available, grants the smallest edition only, so no
 * feature that a larger edition gates.
 */
public class FreeLicense extends SimpleLicense {

    public FreeLicense() {
        super("FREE", "No license", EnumSet.of(ProductEdition.CORE), StatusInfo.valid("Free use"));
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isFreeLicense() {
        // Lets callers recognise the free licence without checking its editions.
        return true;
    }
}
