/*
 * A plain holder that pairs a tool item with its pop-up menu; anchor and menu are fixed at
 * construction, while primaryEnabled stays mutable and starts false.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A drop-down tool item: the item the menu pops up under, the menu, and whether a click on the
 * item's body runs the primary action.
 */
class DropdownHost {

    final ToolItem anchor;
    final Menu menu;
    boolean primaryEnabled;

    DropdownHost(ToolItem anchor, Menu menu) {
        this.anchor = anchor;
        this.menu = menu;
    }
}
