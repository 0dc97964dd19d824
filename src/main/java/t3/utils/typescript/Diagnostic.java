/*
 * An immutable record of one problem reported by the language service, built by ScriptHost from
 * the service's category text, message and start offset. Only the start of the span is kept.
 */
package t3.utils.typescript;

/**
 * A problem the language service found in a script: its category, message and the span of the
 * script it is about.
 */
public class Diagnostic {

    private final DiagnosticCategory category;
    private final String message;
    private final int start;

    /**
     * Package-private, so instances come from ScriptHost rather than from outside callers.
     */
    Diagnostic(DiagnosticCategory category, String message, int start) {
        this.category = category;
        this.message = message;
        this.start = start;
    }

    public DiagnosticCategory getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    /** The offset in the script where the problem starts. */
    public int getStart() {
        return start;
    }
}
