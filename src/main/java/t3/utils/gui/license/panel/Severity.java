/*
 * Three message levels, which LicensePanel maps one-to-one onto MessageSeverity.
 */
package t3.utils.gui.license.panel;

enum Severity {
    INFO,
    WARNING,
    ERROR
}
