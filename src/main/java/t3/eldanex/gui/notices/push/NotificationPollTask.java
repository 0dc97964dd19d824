/*
 * Runs one poll on each Timer tick. It loads the seen set into PushNotificationManager's shared
 * static field if needed, fetches notifications through the client, keeps those applicable to the
 * current user and hands them to the manager for display.
 */
package t3.eldanex.gui.notices.push;

import java.util.List;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class NotificationPollTask extends TimerTask {

    final PushNotificationClient client;

    NotificationPollTask(PushNotificationClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // load seen notifications if not loaded yet
        if (null == PushNotificationManager.seenNotifications) {
            PushNotificationManager.seenNotifications =
                    NotificationStore.getInstance().loadSeenNotifications();
        }

        List notifications = client.fetchNotifications();
        List filteredNotifications = PushNotificationManager.filterForCurrentUser(notifications);
        PushNotificationManager.showNotifications(filteredNotifications);
        Logger.info("Started push notification service.");
    }
}
