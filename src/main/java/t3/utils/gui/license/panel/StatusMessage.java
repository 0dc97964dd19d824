/*
 * A fixed pair of a message text and its Severity, both final and read directly by card code.
 */
package t3.utils.gui.license.panel;

/**
 * A message shown on a licence card above its description, with its severity.
 */
class StatusMessage {
    final String text;
    final Severity severity;

    StatusMessage(String text, Severity severity) {
        this.text = text;
        this.severity = severity;
    }
}
