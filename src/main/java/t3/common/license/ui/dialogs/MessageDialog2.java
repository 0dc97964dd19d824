/*
 * Builds a JFace information dialog titled with AppInfo's product name, with no custom image and a
 * single OK button that is also the default.
 */
package t3.common.license.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppInfo;

/**
 * An information dialog with the product's name as its title and one OK button.
 */
public class MessageDialog2 extends MessageDialog {

    public MessageDialog2(Shell shell, String message) {
        super(shell, AppInfo.getProductName(), null, message, INFORMATION, 0, IDialogConstants.OK_LABEL);
    }
}
