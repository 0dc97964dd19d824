/*
 * Where a connection gets its proxy from, with a lowercase name used by toString and fromString
 * and a description for display.
 */
package t3.utils.proxy;

public enum ProxyType {
    DEFAULT("default", "Application default"),
    NONE("none", "Direct/No proxy"),
    CUSTOM("custom", "Custom proxy");

    private final String name;
    private final String description;

    ProxyType(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Unmatched strings fall back to DEFAULT rather than failing. A null argument throws
     * NullPointerException from the string switch.
     */
    public static ProxyType fromString(String s) {
        switch (s) {
            case "custom":
                return CUSTOM;
            case "none":
                return NONE;
            default:
                return DEFAULT;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
