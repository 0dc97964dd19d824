/*
 * Stores the four fixed values given by each subclass's constructor and returns them unchanged,
 * except editions, which come back as a fresh copy.
 */
package t3.common.license;

import java.util.EnumSet;

import t3.utils.ProductEdition;

/**
 * A licence kind whose name, editions and status are fixed: each such kind only adds its accept.
 */
public abstract class SimpleLicense implements License {

    private final String name;
    private final String displayName;
    private final EnumSet<ProductEdition> editions;
    private final StatusInfo status;

    protected SimpleLicense(String name, String displayName, EnumSet<ProductEdition> editions, StatusInfo status) {
        this.name = name;
        this.displayName = displayName;
        // Editions must not be null, or getEditions throws.
        this.editions = editions;
        this.status = status;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public EnumSet<ProductEdition> getEditions() {
        // Copying stops callers from changing the licence's editions. The EnumSet overload of
        // copyOf also works for an empty set.
        return EnumSet.copyOf(editions);
    }

    @Override
    public StatusInfo getStatus() {
        return status;
    }
}
