/*
 * Disposes all tabs of an SWT tab folder together with the controls they show.
 */
package t3.utils;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * Helpers for tab folders.
 */
public final class TabUtils {

    private TabUtils() {
    }

    /** Closes (disposes) every tab of the folder, with its control. */
    public static void closeAll(CTabFolder folder) {
        for (CTabItem item : folder.getItems()) {
            // An item's control is a separate widget, so it is disposed explicitly; tabs without
            // one are skipped.
            if (item.getControl() != null) {
                item.getControl().dispose();
            }
            item.dispose();
        }
    }
}
