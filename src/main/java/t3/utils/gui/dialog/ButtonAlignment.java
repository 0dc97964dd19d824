/*
 * The two sides a dialog's button bar can place its buttons on.
 */
package t3.utils.gui.dialog;

/**
 * Where a dialog's buttons stand in its button bar.
 */
public enum ButtonAlignment {
    LEFT, RIGHT
}
