/*
 * Builds a Notice in steps. It starts as INFO and not dismissible, and the setters return the
 * builder so calls can be chained.
 */
package t3.eldanex.gui.notices;

/**
 * Builds a {@link Notice}: INFO and not dismissible unless told otherwise.
 */
class ContextItem {

    private final NoticeKind kind;
    private final String message;
    private NoticeSeverity severity = NoticeSeverity.INFO;
    private boolean dismissible;

    ContextItem(NoticeKind kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    ContextItem setSeverity(NoticeSeverity severity) {
        this.severity = severity;
        return this;
    }

    ContextItem markDismissible() {
        this.dismissible = true;
        return this;
    }

    Notice build() {
        // Each call makes a new Notice from the current values, so one builder can build several
        // notices.
        return new Notice(kind, message, severity, dismissible);
    }
}
