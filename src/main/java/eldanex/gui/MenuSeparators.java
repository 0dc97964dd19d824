/*
 * Keeps separators in an item-by-item menu well placed. add refuses a separator at the start or
 * right after another one, and fixSeparators removes any left leading, doubled or trailing once
 * conditional items have been skipped.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds and tidies menu separators, so conditionally built menus never show a separator at the
 * start, at the end or twice in a row.
 */
public final class MenuSeparators {

    private MenuSeparators() {
    }

    /** Adds a separator, unless the menu is empty or already ends with one. */
    public static void add(Menu menu) {
        int count = menu.getItemCount();
        // Only the last item is checked, so an empty menu or one ending in a separator gets
        // nothing added.
        if (count > 0 && !isSeparator(menu.getItem(count - 1))) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /** Disposes leading, trailing and repeated separators. */
    public static void fixSeparators(Menu menu) {
        MenuItem previous = null;
        for (MenuItem item : menu.getItems()) {
            // previous moves only to items that are kept. Example: [sep, A, sep, sep, B, sep]
            // disposes the first sep (no previous) and the fourth item (previous is a sep), which
            // leaves A, sep, B, sep.
            if (isSeparator(item) && (previous == null || isSeparator(previous))) {
                item.dispose();
            } else {
                previous = item;
            }
        }
        // A trailing separator survives the loop because it follows a kept item, so it is disposed
        // here. In the example this leaves A, sep, B.
        if (previous != null && isSeparator(previous)) {
            previous.dispose();
        }
    }

    private static boolean isSeparator(MenuItem item) {
        // SWT.SEPARATOR is a style bit given when the item is created, so it is tested with a
        // mask.
        return (item.getStyle() & SWT.SEPARATOR) != 0;
    }
}
