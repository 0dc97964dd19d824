/*
 * A singleton that routes notifications to a tab folder, by default the main window's workspace.
 * The notification itself does the showing.
 */
package eldanex.gui;

import t3.datamasking.Notification;
import t3.utils.editor.tabs.EditorTabFolder;

/**
 * Shows the notifications that wizards and tasks leave for the user.
 */
public final class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private NotificationCenter() {
    }

    /**
     * getInstance and instance return the one instance, which is created when the class loads.
     */
    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public static NotificationCenter instance() {
        return INSTANCE;
    }

    /** Shows the notification over the tab folder. */
    public void show(EditorTabFolder folder, Notification notification) {
        notification.showIn(folder);
    }

    /** Shows the notification over the main window's tabs. */
    public void post(Notification notification) {
        // Goes through show with the main window's workspace, so both entry points end in showIn.
        show(AppWindow.getInstance().getWorkspace(), notification);
    }
}
