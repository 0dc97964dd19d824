/*
 * Copies a string to the system clipboard through a short-lived SWT Clipboard on the default
 * display.
 */
package t3.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    /**
     * Replaces the clipboard's contents with the text. Null or empty text, which SWT's text
     * transfer refuses, leaves the clipboard as it is.
     */
    public static void copyToClipboard(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Clipboard clipboard = new Clipboard(Display.getDefault());
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            // The Clipboard holds native resources, so it is disposed even when setContents
            // throws.
            clipboard.dispose();
        }
    }
}
