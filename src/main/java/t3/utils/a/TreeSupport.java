/*
 * Installs a MenuDetect listener that moves the tree's selection to the right-clicked item before
 * its context menu opens.
 */
package t3.utils.a;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Makes a tree's context menu act on the item it was opened on.
 */
public final class TreeSupport {

    private TreeSupport() {
    }

    /**
     * A right-click on an item outside the selection selects that item before the menu opens, as
     * some platforms do not, and tells the tree's selection listeners. A right-click inside the
     * selection keeps it, so a menu can act on several items.
     */
    public static void install(Tree tree) {
        tree.addListener(SWT.MenuDetect, event -> {
            // Only mouse-opened menus are handled; a menu opened from the keyboard has no clicked
            // point to look up.
            if (event.detail != SWT.MENU_MOUSE) {
                return;
            }
            // The event's point is in display coordinates, so it is converted to the tree's before
            // lookup; a click on empty space finds no item.
            TreeItem item = tree.getItem(tree.toControl(event.x, event.y));
            if (item == null || Arrays.asList(tree.getSelection()).contains(item)) {
                return;
            }
            tree.setSelection(item);
            // setSelection fires no Selection event itself, so one is sent by hand with the item
            // filled in.
            Event selection = new Event();
            selection.item = item;
            tree.notifyListeners(SWT.Selection, selection);
        });
    }
}
