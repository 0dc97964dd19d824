/*
 * A fixed-value holder for one licence card: the constructor only stores its five arguments in
 * final package-private fields, and card-building code in this package reads those fields
 * directly.
 */
package t3.utils.gui.license.panel;

/**
 * What one licence card shows: a title, a description (which may hold links), an optional action
 * button, whether the card is drawn enabled, and an optional status message.
 */
class LicenseSection {
    final String title;
    final String description;
    final ActionButton action;
    final boolean enabled;
    final StatusMessage message;

    LicenseSection(String title, String description, ActionButton action, boolean enabled, StatusMessage message) {
        this.title = title;
        this.description = description;
        this.action = action;
        this.enabled = enabled;
        this.message = message;
    }
}
