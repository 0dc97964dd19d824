/*
 * Extra outcome a confirmation records besides its numeric return code.
 */
package app.sharing.ui;

/**
 * How a confirmation was closed, beyond its return code.
 */
enum DialogResult {
    SaveAndContinue
}
