/*
 * Fixed set of four named outcome values, without fields or behaviour.
 */
package t3.utils.gui.license;

enum StartupOutcome {
    ACTIVATED,
    SKIPPED,
    OPEN_NEW,
    OPEN_NEW_AFTER_ACTIVATION_FAILURE
}
