/*
 * Collection tab for a view: it reuses CollectionTab's display but reports itself read-only, and
 * adds a context menu whose items act on a View rebuilt each time the menu shows. The View is
 * looked up in the connection tree and stored in the shared ViewTabMenu, and every item is
 * disabled when the database node can't be found.
 */
package eldanex.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.connman.Connection;
import t3.utils.connman.ViewDefinition;
import t3.utils.tree.View;

/**
 * The tab of a view: its documents, queried and paged like a collection's, but not edited.
 */
public class ViewTab extends CollectionTab {

    /** The tab's menu; its items act on the view this tab shows. */
    final ViewTabMenu tabMenu = new ViewTabMenu(AppWindow.getInstance());

    public ViewTab(Composite parent, Connection connection, String database, ViewDefinition definition) {
        super(parent, connection, database, definition.name);
        Menu menu = new Menu(this);
        // the view's node under its database in the connection tree
        menu.addListener(SWT.Show, e -> {
            // The view is looked up afresh on every show, so a database node gone from the tree
            // since the tab opened leaves currentView null.
            tabMenu.currentView = Optional.ofNullable(tabMenu.appWindow.getConnectionTree().getMenuBuilder()
                    .findConnectionNode(connection, database))
                    .map(node -> new View(node.getViews(), definition.name)).orElse(null);
            for (MenuItem item : menu.getItems()) {
                item.setEnabled(tabMenu.currentView != null);
            }
        });
        // The aggregation item exists only when that feature is visible; otherwise the menu has no
        // items.
        if (AppInfo.isFeatureVisible(Feature.AGGREGATION_EDITOR)) {
            MenuItem aggregation = new MenuItem(menu, SWT.PUSH);
            aggregation.setText("Open in &Aggregation Editor");
            aggregation.addSelectionListener(new AggregationSelectionListener(tabMenu));
        }
        setMenu(menu);
    }

    @Override
    protected boolean isReadOnly() {
        // Views are never editable, whatever CollectionTab allows for collections.
        return true;
    }
}
