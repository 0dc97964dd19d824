/*
 * Holds one licence message's text, fixed at creation, for the details dialog to show.
 */
package t3.utils.gui.license;

/**
 * A licence message whose text the details dialog shows.
 */
class LicenseMessage {
    final String text;

    LicenseMessage(String text) {
        this.text = text;
    }
}
