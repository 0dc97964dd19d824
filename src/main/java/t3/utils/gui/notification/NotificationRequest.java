/*
 * Final-field message carried over NotificationBus in one of two shapes, chosen by which factory
 * builds it. A STACKABLE request holds the parent shell, NotificationData, a UUID and an optional
 * callback. A TOAST request holds the parent shell, a level and text. Fields a shape does not use
 * are null, so readers must check getType before using any getter; NotificationManager's
 * subscriber does this.
 */
package t3.utils.gui.notification;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

public class NotificationRequest {
	private final NotificationStyle type;
	private final Shell parentShell;
	private final NotificationData data;
	private final UUID uuid;
	private final Runnable callback;
	private final NotificationLevel level;
	private final String text;
	
	/**
	 * Sets the stackable shape; level and text stay null.
	 */
	private NotificationRequest(
			final Shell parentShell, final NotificationData data, final UUID uuid, final Runnable callback) {
		this.type = NotificationStyle.STACKABLE;
		this.parentShell = parentShell;
		this.data = data;
		this.uuid = uuid;
		this.callback = callback;
		this.level = null;
		this.text = null;
	}
	
	/**
	 * Sets the toast shape; data, uuid and callback stay null.
	 */
	private NotificationRequest(
			final Shell parentShell, final NotificationLevel level, final String text) {
		this.type = NotificationStyle.TOAST;
		this.parentShell = parentShell;
		this.data = null;
		this.uuid = null;
		this.callback = null;
		this.level = level;
		this.text = text;		
	}

	public static NotificationRequest of(
				final Shell parentShell, final NotificationData data, final UUID uuid, final Runnable callback) {
		return new NotificationRequest(parentShell, data, uuid, callback);
	}

	public static NotificationRequest of(
				final Shell parentShell, final NotificationLevel level, final String text) {
		return new NotificationRequest(parentShell, level, text);
	}
	
	public NotificationStyle getType() {
		return type;
	}

	public Shell getParentShell() {
		return parentShell;
	}

	public NotificationData getData() {
		return data;
	}

	public UUID getUuid() {
		return uuid;
	}

	public Runnable getCallback() {
		return callback;
	}

	public NotificationLevel getLevel() {
		return level;
	}

	public String getText() {
		return text;
	}
	
	
}
