package t3.utils.gui.notification;

import java.util.function.IntConsumer;

/**
 * A class to hold the data for the notificationInternal dialog.
 * 
 *
 */
public class NotificationData {
	
	/**
	 * A PUSH_NOTIFICATION level makes NotificationManager drop a request whose UUID is already in
	 * the stackable dialog.
	 */
	private NotificationLevel level;
	private String title;
	private String message;
	private String detail;
	private Runnable action;
    private boolean persistent;
    private IntConsumer progressListener;
	
	/**
	 * Not persistent, with no progress listener.
	 */
	public NotificationData(final NotificationLevel level, final String title, final String message, final String detail, final Runnable action ) {
		this(level, title, message, detail, action, false);
	}

	/**
	 * 
	 * @param level - The {@link NotificationLevel}
	 * @param title - The text in the title box.
	 * @param message - The link error message.
	 * @param detail - Additional details. Can be null.
	 * @param action - An action to take when the "details" link is invoked.
	 */
	public NotificationData(final NotificationLevel level, final String title, final String message, final String detail, final Runnable action, boolean persistent, final IntConsumer progressListener) {
		this.level = level;
		this.title = title;
		this.message = message;
		this.detail = detail;
		this.action = action;
		this.persistent = persistent;
		this.progressListener = progressListener;
	}
	
	/**
	 * Same as the full constructor with no progress listener.
	 */
	public NotificationData(final NotificationLevel level, final String title, final String message, final String detail, final Runnable action, boolean persistent) {
		this(level, title, message, detail, action, persistent, null);
	}
	
	/**
	 * No detail, no action, not persistent and no progress listener.
	 */
	public NotificationData(final NotificationLevel level, final String title, final String message) {
		this(level, title, message, null, null);
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * The setters change this instance in place, so anything holding a reference to it sees the
	 * new values.
	 */
	public void setTitle(final String title) {
	    this.title = title;
	}

	public String getMessage() {
		return message;
	}
	
	public void setMessage(final String msg) {
	    this.message = msg;
	}

	public String getDetail() {
		return detail;
	}
	
	public void setDetail(final String msg) {
	    this.detail = msg;
	}

	public Runnable getAction() {
		return action;
	}
	
	public IntConsumer getProgressListener() {
		return progressListener;
	}

	public void setAction(final Runnable action) {
	    this.action = action;
	}

	public NotificationLevel getLevel() {
		return level;
	}
	
	public void setLevel(final NotificationLevel level) {
	    this.level = level;
	}
	
	public boolean isPersistent() {
	    return this.persistent;
	}
	
	public void setPersistent(final boolean persistent) {
	    this.persistent = persistent;
	}

}
