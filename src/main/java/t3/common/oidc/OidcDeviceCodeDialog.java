package t3.common.oidc;

import org.eclipse.jface.dialogs.Dialog;

import t3.utils.swt.DisplayUtils;

/**
 * Responsible for displaying the OIDC device code authentication dialog to the user
 * during the OAuth 2.0 device authorization flow.
 * <p>
 * This dialog shows the verification URI and user code, and allows interaction
 * for completing authentication in a browser or another device.
 *
 * <p>This class wraps a {@link CodeDisplayDialog} and manages its lifecycle.</p>
 */
public class OidcDeviceCodeDialog {

    /**
     * The dialog is set and read only inside the queued UI tasks.
     */
    private Dialog dialog;

    /**
     * Displays the OIDC device authentication dialog with the verification URI and user code.
     *
     * @param verificationUri the URI the user should visit for authentication
     * @param userCode        the device code to be entered by the user
     * @param displayName     the name to show in the dialog
     */
    public void showCodeDialog(String verificationUri, String userCode, String displayName) {
        // The method returns without waiting for the dialog to open.
        DisplayUtils.asyncExec(() -> {
            String htmlMessage = "To complete authentication to " + displayName +
                    ", please browse to <a href=\"" + verificationUri + "\">" + verificationUri +
                    "</a> and type the following code:";
            dialog = new CodeDisplayDialog(htmlMessage, userCode);
            dialog.open();
        });
    }

    /**
     * Closes the currently open dialog, if one exists.
     */
    public void closeDialog() {
        DisplayUtils.asyncExec(() -> {
            // The dialog is still null if close runs before the show task has created it.
            if (dialog != null) {
                dialog.close();
            }
        });
    }

}
