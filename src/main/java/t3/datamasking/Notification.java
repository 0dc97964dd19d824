/*
 * Holds a level, title and message, and shows them in a modal JFace dialog over the folder's
 * shell.
 */
package t3.datamasking;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.gui.notification.NotificationLevel;

/**
 * A message that a wizard leaves for the user when it ends without running its task, shown over
 * the tab folder it was opened from.
 */
public class Notification {

    private final NotificationLevel level;
    private final String title;
    private final String message;

    public Notification(NotificationLevel level, String title, String message) {
        this.level = level;
        this.title = title;
        this.message = message;
    }

    /** Shows the message in a dialog of the folder's shell, with the image of its level. */
    public void showIn(EditorTabFolder folder) {
        // ERROR and WARNING map to the matching dialog kinds; any other level, null included,
        // gives an information dialog.
        int kind = level == NotificationLevel.ERROR ? MessageDialog.ERROR
                : level == NotificationLevel.WARNING ? MessageDialog.WARNING : MessageDialog.INFORMATION;
        // MessageDialog.open blocks until the user closes the dialog; SWT.NONE adds no style bits.
        MessageDialog.open(kind, folder.getShell(), title, message, SWT.NONE);
    }
}
