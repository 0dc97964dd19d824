/*
 * start creates a client and a daemon Timer that runs NotificationPollTask at once and then every
 * POLL_INTERVAL_MS. The task filters fetched notifications with filterForCurrentUser, and
 * showNotifications displays those not yet seen. The static seenNotifications set is shared by the
 * poll task and the show callbacks. It is reloaded from NotificationStore after each save so later
 * checks skip recorded notifications.
 */
package t3.eldanex.gui.notices.push;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.common.net.http.HttpRequestBuilder;
import t3.eldanex.gui.notices.push.model.PushNotification;
import t3.eldanex.gui.notices.push.model.StoredNotification;
import t3.utils.AppInfo;
import t3.utils.ProductEdition;
import t3.utils.connman.ConnectionInfo;
import t3.utils.FeatureFlags;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationLevel;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.swt.DisplayUtils;

/** Responsible for scheduling and polling push notifications from backend. */
public class PushNotificationManager {

    /** 20 mins, in milliseconds */
    public final static int POLL_INTERVAL_MS = 1200000;

    /**
     * Holds StoredNotification objects and is null while the store file does not exist. While it
     * is null, alreadyShown returns false for every id. It is read again after each notification
     * shown is saved.
     */
    static Set seenNotifications = null;

    public static void start() {
        PushNotificationClient client = new PushNotificationClient(HttpRequestBuilder.create());
        Timer timer = new Timer("Push notification manager", true);
        // Loading before scheduling lets the first poll, which runs without delay, skip
        // notifications stored in earlier sessions.
        seenNotifications = NotificationStore.getInstance().loadSeenNotifications();

        Logger.info("Starting push notification service.");
        // With fixed-rate scheduling, later runs aim at multiples of 1,200,000 ms (20 minutes)
        // from the first.
        timer.scheduleAtFixedRate(new NotificationPollTask(client), 0, POLL_INTERVAL_MS);
    }

    /**
     * Edition, connection info and the feature flag setting are read once per call and applied to
     * every notification; Stream.toList returns an unmodifiable list.
     */
    public static List<PushNotification> filterForCurrentUser(List<PushNotification> notifications) {
        ProductEdition edition = AppInfo.getRuntime().getEdition();
        ConnectionInfo connection = AppInfo.getConnectionInfo();
        boolean featureFlagsEnabled = FeatureFlags.getInstance().isEnabled();

        return notifications.stream()
                .filter(n -> n.isApplicable(connection, edition, featureFlagsEnabled))
                .toList();
    }

    static void showNotifications(List<PushNotification> notifications) {
        // The seen check and the display calls all run inside this UI-thread task, not on the
        // Timer thread.
        DisplayUtils.runOnUiThread(() -> {

            for (PushNotification notification : notifications) {
                UUID notificationId = notification.getId();
                // A notification without an id skips the seen check, so it is shown on every poll
                // that returns it.
                if (null != notificationId) {
                    if (alreadyShown(notificationId)) {
                        continue;
                    }
                }

                NotificationData data = new NotificationData(
                                                            NotificationLevel.PUSH_NOTIFICATION,
                                                            notification.getTitle(),
                                                            notification.getMessage(),
                                                            "",
                                                            () -> { }
                );

                NotificationManager.INSTANCE.show(
                        data,
                        notificationId,
                        () -> {
                            // Record this notification in the store
                            StoredNotification storedNotification = new StoredNotification();
                            storedNotification.setId(String.valueOf(notification.getId()));
                            storedNotification.setMessage(notification.getMessage());
                            storedNotification.setTitle(notification.getTitle());
                            NotificationStore.getInstance().saveNotification(storedNotification);
                            seenNotifications = NotificationStore.getInstance().loadSeenNotifications();
                        });
            }
        });
    }

    /**
     * Scans every stored entry, comparing its string id with the UUID's toString form, the same
     * form the save callback writes through String.valueOf.
     */
    private static boolean alreadyShown(UUID notificationId) {
        if (null != notificationId && null != seenNotifications) {
            for (Object notification : seenNotifications) {
                StoredNotification sn = (StoredNotification) notification;
                if (sn.getId().equals(notificationId.toString())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
