/*
 * Holds one in-app notice as an immutable value. Its package-private constructor means only this
 * package, for example ContextItem, creates notices.
 */
package t3.eldanex.gui.notices;

/**
 * An in-app notice: its case, its text (which may hold links), how serious it is and whether the
 * user may dismiss it.
 */
public final class Notice {

    private final NoticeKind kind;
    private final String message;
    private final NoticeSeverity severity;
    private final boolean dismissible;

    /**
     * The arguments are stored as given, without checks for null.
     */
    Notice(NoticeKind kind, String message, NoticeSeverity severity, boolean dismissible) {
        this.kind = kind;
        this.message = message;
        this.severity = severity;
        this.dismissible = dismissible;
    }

    public NoticeKind getKind() {
        return kind;
    }

    public String getMessage() {
        return message;
    }

    public NoticeSeverity getSeverity() {
        return severity;
    }

    public boolean isDismissible() {
        return dismissible;
    }
}
