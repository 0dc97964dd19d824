/*
 * Lists the licence editions in rising order, each with the name shown to users, such as "Pro" for
 * PROFESSIONAL.
 */
package t3.utils;

/**
 * The editions a licence can grant, from the smallest up.
 */
public enum ProductEdition {
    CORE("Core"),
    BASIC("Basic"),
    PROFESSIONAL("Pro"),
    ULTIMATE("Ultimate"),
    ENTERPRISE("Enterprise");

    private final String displayName;

    ProductEdition(String displayName) {
        this.displayName = displayName;
    }

    public String displayString() {
        return displayName;
    }

    /** The edition's number in crash reports: its place in the list, from 0. */
    public int getSoftwareId() {
        // The id follows declaration order, so ULTIMATE is 3; reordering constants or inserting
        // new ones changes the reported ids.
        return ordinal();
    }
}
