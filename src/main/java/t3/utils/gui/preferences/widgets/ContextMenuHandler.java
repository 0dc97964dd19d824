/*
 * Opens the given context menu at the mouse cursor's current position when an element is selected
 * in the keymap viewer.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Menu;

import t3.utils.keymap.ShortcutEntry;
import t3.utils.ui.ViewerMenuAdapter;

class ContextMenuHandler extends ViewerMenuAdapter {
    final Menu menu;
    final KeymapPanel owner;

    ContextMenuHandler(KeymapPanel panel, ColumnViewer viewer, Menu contextMenu) {
        super(viewer);
        owner = panel;
        menu = contextMenu;
    }

    @Override
    protected void onItemSelected(Object o) {
        // Only a ShortcutEntry opens the menu; any other element type opens nothing.
        if (o instanceof ShortcutEntry) {
            menu.setLocation(menu.getDisplay().getCursorLocation());
            menu.setVisible(true);
        }
    }
}
