/*
 * Singleton that turns show requests into notification popups. The public show and showToast
 * methods build no dialogs: they wrap their arguments in a NotificationRequest and post it to
 * NotificationBus. The constructor's subscriber receives requests and sends them, by type, to
 * showStackable or showToastInternal. A request for a parent shell that already has a dialog of
 * that kind adds to that dialog or updates it. Both kinds hook Resize and Move on the parent so
 * the popups follow it. The toast's position depends on the stackable dialog, so changes to the
 * stackable also refresh the toast.
 */
package t3.utils.gui.notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.AppWindow;

public class NotificationManager {
	
	/**
	 * Built eagerly, so the bus subscription exists as soon as the class loads.
	 */
	public static NotificationManager INSTANCE = new NotificationManager();

	private NotificationManager() {
		// STACKABLE requests carry data, uuid and callback; TOAST requests carry only level and
		// text.
		NotificationBus.INSTANCE.subscribe((Consumer<NotificationRequest>) request -> {
				if (request.getType() == NotificationStyle.STACKABLE) {
					showStackable(request.getParentShell(), request.getData(), request.getUuid(), request.getCallback());
				} else if (request.getType() == NotificationStyle.TOAST) {
					showToastInternal(request.getParentShell(), request.getLevel(), request.getText());
				}
		});
	}
	
	/**
	 * Open stackable dialogs; each entry is removed by the close callback set in showStackable.
	 */
	private final List stackableDialogs = 
			new ArrayList<StackableDialog>();
	
	/**
	 * Open toasts; each entry is removed by the close callback set in showToastInternal.
	 */
	private final List toastDialogs = 
			new ArrayList<ToastDialog>();

	public void show(final NotificationData data) {
		// A random UUID never matches an earlier entry, so each call adds a new notification.
		this.showOn(AppWindow.getShell(), data, UUID.randomUUID());
	}
	
	/**
	 * A caller-supplied UUID lets a repeat call be matched against an earlier entry in
	 * addToStackable.
	 */
	public void show(final NotificationData data, final UUID uuid) {
		this.showOn(AppWindow.getShell(), data, uuid);
	}
	
	/**
	 * The callback goes to a new dialog, or runs at once if a dialog already exists.
	 */
	public void show(final NotificationData data, final UUID uuid, final Runnable requestLatestResults) {
		this.post(AppWindow.getShell(), data, uuid, requestLatestResults);
	}
	
	private void showOn(final Shell ordinalParent, final NotificationData data, final UUID uuid) {
		this.post(ordinalParent, data, uuid, null);
	}
	
	private void post(final Shell ordinalParent, final NotificationData data, final UUID uuid, final Runnable requestLatestResults) {
		NotificationBus.INSTANCE.post(NotificationRequest.of(ordinalParent, data, uuid, requestLatestResults));
	}
	
	private void showStackable(final Shell ordinalParent, final NotificationData data, final UUID uuid, final Runnable requestLatestResults) {
		try {
			// Every lookup and hook below uses the resolved shell, not the one that was passed in.
			final Shell parent = NotificationBus.INSTANCE.resolveParent(ordinalParent);
			Logger.debug("Showing stackable notificationInternal: " + data.getTitle() + " parent=" + parent);
			
			// hookRefresh checks for an earlier hook, so repeated requests add no duplicate
			// listeners.
			hookRefresh(parent, SWT.Resize);
			hookRefresh(parent, SWT.Move);
			
			final StackableDialog stackable = findStackable(parent);
			
			if (stackable == null) {
				
				// The last argument lets the stackable dialog ask for the toast above it to be
				// repositioned.
				final StackableDialog newStackable = new StackableDialog(
						parent, data, uuid, () -> refreshToast(parent), requestLatestResults);
				// The dialog leaves the list before the toast refresh, so findStackable no longer
				// sees it and the toast falls back to the corner.
				newStackable.setCloseCallback(() -> {
					this.stackableDialogs.remove(newStackable);
					this.refreshToast(parent);
				});
				this.stackableDialogs.add(newStackable);
				try {
					// An open failure is only logged, so the toast refresh below still runs.
					int rc = newStackable.open();
					Logger.debug("StackableNotificationDialog.open returned: " + rc);
				} catch (Throwable t) {
					Logger.error(t, "Failed to open StackableNotificationDialog");
				}
			} else {
				// An existing dialog receives the data, and the callback runs here because no new
				// dialog will get it.
				this.addToStackable(stackable, data, uuid);
				if (requestLatestResults != null) {
					requestLatestResults.run();
				}
			}

			// Runs in both branches so the toast sits above the stackable's current height.
			refreshToast(parent);
			
		} catch (Throwable t) {
			// Nothing thrown here propagates out of the bus handler.
			Logger.error(t, "Exception in showStackableNotificationInternal");
		}
	}
	
	/**
	 * Ignores a null dialog or null data. A uuid that is already shown is skipped only for
	 * PUSH_NOTIFICATION; any other level is passed on again. Example: a push notification posted
	 * twice with uuid U shows once, while a WARNING posted twice with U reaches addNotification
	 * both times.
	 */
	private void addToStackable(final StackableDialog stackable, final NotificationData data, final UUID uuid) {
		if (null == stackable) {
		    return;
		}
		
		if (null == data) {
		    return;
		}
		
		final Map currentNotifications = stackable.getNotifications();
		
        final boolean dataExists = !currentNotifications.isEmpty() && null != currentNotifications.get(uuid);
		
		final boolean freshRequest = data.getLevel() == NotificationLevel.PUSH_NOTIFICATION ? true : false;
		
		if (dataExists && freshRequest) {
		    return;
		}
		
		stackable.addNotification(data, uuid);
	}
	
	public void showToast(final Shell ordinalParent, final NotificationLevel level, final String text) {
		NotificationBus.INSTANCE.post(NotificationRequest.of(ordinalParent, level, text));
	}
	
	private void showToastInternal(final Shell ordinalParent, final NotificationLevel level, final String text) {
		try {
			final Shell parent = NotificationBus.INSTANCE.resolveParent(ordinalParent);
			Logger.debug("Showing toast notificationInternal: " + text + " parent=" + parent);
			
			hookRefresh(parent, SWT.Resize);
			hookRefresh(parent, SWT.Move);
			
			// An existing toast for this parent gets the new level and text and restarts its timer
			// instead of opening a second popup.
			final ToastDialog toast = findToast(parent);
			
			if (toast == null) {
				final ToastDialog newToast = new ToastDialog(parent, level, text);
				
				// Once it is removed from the list, the next toast request for this parent opens a
				// new popup.
				newToast.setCloseCallback(() -> toastDialogs.remove(newToast));
				toastDialogs.add(newToast);
				try {
					newToast.open();
				} catch (Throwable t) {
					Logger.error(t, "Failed to open ToastNotificationDialog");
				}
			} else {
				toast.update(level, text);
			}
		} catch (Throwable t) {
			Logger.error(t, "Exception in showToastNotificationInternal");
		}
	}
	
	private void hookRefresh(final Shell parentShell, final int event) {
		boolean hasListener = false;
		// Moving or resizing the parent repositions both popups against its new bounds.
		final Listener refresh = e -> {
			refreshStackable(parentShell);
			refreshToast(parentShell);			
		};
		
		final Listener[] listeners = parentShell.getListeners(event);
		
		// Each call makes a new lambda, so an earlier one is known by its class, which all of
		// them share.
		for (final Listener l : listeners) {
			// Any listener of this lambda class on this event counts, since Resize and Move each
			// keep their own listener list.
			if (l.getClass().equals(refresh.getClass())) {
				hasListener = true;
				break;
			}
		}
	
		if (!hasListener) {
			parentShell.addListener(event, refresh);
		}
	}

	private void refreshToast(final Shell parent) {
		final ToastDialog toast = findToast(parent);
		
		if (toast != null) {
			toast.repositionShell();
		} 
	}
	
	private void refreshStackable(final Shell parent) {
		final StackableDialog stackable = findStackable(parent);
		
		if (stackable != null) {
			stackable.repositionShell();			
		}
	}

	/**
	 * Returns the first live toast whose shell is a direct child of parent. A dialog without a
	 * shell or with a disposed shell is skipped.
	 */
	private ToastDialog findToast(final Shell parent) {
		for (final ToastDialog d : (List<ToastDialog>) toastDialogs) {
			if (isChildOf(d.getShell(), parent)) {
				return d;
			}
		}
		return null;
	}
	
	/**
	 * Package-private so ToastDialog can find the stackable dialog of the same parent.
	 */
	StackableDialog findStackable(final Shell parent) {
		for (final StackableDialog d : (List<StackableDialog>) stackableDialogs) {
			if (isChildOf(d.getShell(), parent)) {
				return d;
			}
		}
		return null;
	}
	
	private boolean isChildOf(final Shell shell, final Shell parent) {
		// Compares direct parents by identity, so a shell further down the tree does not match.
		return shell != null && !shell.isDisposed() && shell.getParent() == parent;
	}
}
