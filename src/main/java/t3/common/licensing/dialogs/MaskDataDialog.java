/*
 * Static helpers for the Data Masking limit. One checks the current licence from AppInfo. The
 * other opens an information message through ErrorDialogs, with a text built for the installed
 * edition.
 */
package t3.common.licensing.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppInfo;
import t3.utils.ProductEdition;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * The licence side of Data Masking: whether the licence is Ultimate, and the dialog that tells of
 * the document limit.
 */
public final class MaskDataDialog {

    private MaskDataDialog() {
    }

    /** Whether the current licence is active and grants the Ultimate edition. */
    public static boolean isUltimateLicensed() {
        // Both conditions must hold, so an inactive licence that names Ultimate gives false.
        return AppInfo.getCurrentLicense().isActive() && AppInfo.getCurrentLicense().isUltimate();
    }

    /**
     * Tells of the limit: the title, then the text made for the licence's edition ("Ultimate
     * license"); it can be turned off under the checkbox id.
     */
    public static void showLimitDialog(Shell parent, String title, Function<String, String> text, String checkboxId) {
        ProductEdition edition = AppInfo.getInstance().getEdition();
        // With a null edition the text function receives just "license", so its sentence must read
        // well with or without an edition name.
        String product = (edition == null ? "" : edition.displayString() + " ") + "license";
        // The message is the title with a full stop, a blank line and then the built text, shown
        // with a single OK button.
        ErrorDialogs.openMessage(parent, "Data Masking", title + ".\n\n" + text.apply(product), MessageDialog.INFORMATION,
                checkboxId, new String[] {"OK"}, 0, -1);
    }
}
