/*
 * Chooses whether a request opens a stacking dialog or a short-lived toast.
 */
package t3.utils.gui.notification;

public enum NotificationStyle {
	STACKABLE,
	TOAST
}
