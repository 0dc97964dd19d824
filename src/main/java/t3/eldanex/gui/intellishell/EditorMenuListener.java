package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds a shell editor's context menu each time it is shown: the panel's edit items, then its
 * common items.
 */
class EditorMenuListener extends MenuAdapter {

    final BasePanel owner;
    final Menu menu;

    EditorMenuListener(BasePanel owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        owner.addEditItems(menu);
        owner.addCommonItems(menu);
    }
}
