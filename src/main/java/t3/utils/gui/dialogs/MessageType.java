/*
 * Maps message kinds to the int JFace MessageDialog kind used to pick the dialog's image.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Kinds of message dialog, with the JFace kind that selects the dialog's image.
 */
public enum MessageType {
    /**
     * Pass imageID as the kind argument of ErrorDialogs' question methods.
     */
    INFORMATION(MessageDialog.INFORMATION), WARNING(MessageDialog.WARNING);

    /** The MessageDialog kind, as {@link ErrorDialogs}' kind arguments take it. */
    public final int imageID;

    MessageType(int imageID) {
        // Fixed per constant when the enum is loaded.
        this.imageID = imageID;
    }
}
