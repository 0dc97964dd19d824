/*
 * Proxy protocol with two spellings: a lowercase name used by toString and fromString, and display
 * text returned by getText and parsed by fromText.
 */
package t3.utils.proxy;

public enum ProxyProtocol {
    HTTP("http", "HTTP"),
    SOCKS("socks", "SOCKS"),
    /**
     * NONE has null text, so getText returns null for it.
     */
    NONE("", null);

    private final String name;
    private final String text;

    ProxyProtocol(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * Unknown strings, including NONE's own empty name, map to NONE. A null argument throws
     * NullPointerException from the string switch.
     */
    public static ProxyProtocol fromString(String s) {
        switch (s) {
            case "http":
                return HTTP;
            case "socks":
                return SOCKS;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public static ProxyProtocol fromText(String s) {
        switch (s) {
            case "HTTP":
                return HTTP;
            case "SOCKS":
                return SOCKS;
            default:
                return NONE;
        }
    }

    public String getText() {
        return text;
    }
}
