package t3.utils;

/**
 * The editions a licence can grant, from the smallest up.
 */
public enum ProductEdition {
    CORE("Core"),
    ENTERPRISE("Enterprise");

    private final String displayName;

    ProductEdition(String displayName) {
        this.displayName = displayName;
    }

    public String displayString() {
        return displayName;
    }
}
