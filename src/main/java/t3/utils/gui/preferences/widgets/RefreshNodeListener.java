/*
 * Selection listener that toggles one keymap shortcut through the KeymapPanel's shortcut manager,
 * then refreshes just that tree node.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.keymap.ShortcutEntry;

class RefreshNodeListener extends SelectionAdapter {
    final Object node;
    final TreeViewer viewer;
    final KeymapPanel owner;

    RefreshNodeListener(KeymapPanel panel, Object o, TreeViewer treeViewer) {
        super();
        owner = panel;
        node = o;
        viewer = treeViewer;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // node must be a ShortcutEntry, or the cast throws ClassCastException.
        owner.shortcutManager.toggleShortcut((ShortcutEntry) node);
        viewer.refresh(node);
    }
}
