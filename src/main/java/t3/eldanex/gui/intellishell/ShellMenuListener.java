/*
 * Rebuilds a shell panel's context menu every time it opens, so the items always reflect the
 * panel's current state. Existing items are disposed first, then the panel adds its edit items
 * (when requested), a separator and extra edit items, then its common items. With team sharing
 * enabled, a read-only item follows that shows the shared item's ownership.
 */
package t3.eldanex.gui.intellishell;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.MenuSeparators;
import app.sharing.model.Ownership;
import app.sharing.model.ShareableItem;
import t3.utils.FeatureFlags;
import t3.utils.query2.QueryFolderDialogs;

/**
 * Listener rebuilding the context menu content each time it is shown.
 */
class ShellMenuListener extends MenuAdapter {
    ShellMenuListener(BasePanel owner, Menu menu, boolean includeEditActions) {
        this.owner = owner;
        this.menu = menu;
        this.includeEditActions = includeEditActions;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Disposing the old items first keeps repeated openings from stacking duplicate entries.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items) {
            item.dispose();
        }

        if (includeEditActions) {
            owner.addEditItems(menu);
            MenuSeparators.add(menu);
            owner.addExtraEditItems(menu);
        }
        owner.addCommonItems(menu);

        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
            // A null sharing item gives a null ownership through the Optional chain instead of
            // failing.
            QueryFolderDialogs.createReadOnlyMenuItem(
                    menu,
                    (Ownership) Optional.ofNullable((SharedShellItem) owner.getController().getSharingState().getItem())
                            .map(ShareableItem::getOwnership)
                            .orElse(null),
                    SharedShellItem.getSharingContext()
            );
        }
    }

    final Menu menu;
    final boolean includeEditActions;
    final BasePanel owner;
}
