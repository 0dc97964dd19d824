/*
 * Lists three diagnostic severities, each tied to its exact display text; fromText maps that text
 * back to the constant.
 */
package t3.utils.typescript;

public enum DiagnosticCategory {
    WARNING("Warning"), ERROR("Error"), MESSAGE("Message");

    private final String text;

    DiagnosticCategory(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static DiagnosticCategory fromText(String text) {
        switch (text) {
            case "Warning":
                return WARNING;
            case "Error":
                return ERROR;
            case "Message":
                return MESSAGE;
            // Unknown text, including a different case such as "error", falls back to WARNING. A
            // null text throws NullPointerException from the string switch.
            default:
                return WARNING;
        }
    }
}
