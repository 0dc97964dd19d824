/*
 * Validation finding tying a message and Severity to the plan object it concerns; fields are
 * final, creation goes through subclasses, and toString returns only the message.
 */
package t3.utils.al.validation;

public class Issue {
    private final Object subject;
    private final Severity severity;
    private final String message;

    public Object getSubject() {
        return this.subject;
    }

    public Severity getSeverity() {
        return this.severity;
    }

    public String getMessage() {
        return this.message;
    }

    public String toString() {
        return this.message;
    }

    protected Issue(Object subject, Severity severity, String message) {
        this.subject = subject;
        this.severity = severity;
        this.message = message;
    }
}
