/*
 * Label provider for KeymapPanel's tree: categories show their display string, and shortcut
 * entries show their description.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.shortcut.ActionCategory;
import t3.utils.keymap.ShortcutEntry;

class TreeLabelProvider extends ColumnLabelProvider {
    final KeymapPanel owner;

    TreeLabelProvider(KeymapPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public String getText(Object o) {
        if (o instanceof ActionCategory) {
            return ((ActionCategory) o).getDisplayString();
        } else if (o instanceof ShortcutEntry) {
            return ((ShortcutEntry) o).getDescription();
        }
        // Any other element gets an empty label rather than null.
        return "";
    }
}
