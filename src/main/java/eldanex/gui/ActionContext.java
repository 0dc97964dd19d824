/*
 * Bundles what a window action needs: the target connection, database and collection taken from
 * the statistics passed to create, the image loader whose folder gives the active tab's control,
 * and the connection tree. create reads the tree's focus once, so explicitTargets reflects the
 * selection at that moment and is null unless the tree had the focus.
 */
package eldanex.gui;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Control;

import t3.utils.Selections.CollectionStatistics;
import t3.utils.connman.Connection;
import t3.utils.tree.CollectionTarget;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * What a feature started from the window works on: the target the tree or the active tab gives,
 * the tab area the feature opens in, and the tree whose selection may name more targets.
 *
 * @param connection The target's connection; null when there is no target
 * @param database The target's database; null when the target is above it
 * @param collection The target's collection; null when the target is above it
 * @param explicitTargets When the tree has the focus, the collections selected in it under the
 *                        first selected connection (see
 *                        {@link ConnectionTreeMenuBuilder#getSelectedConnectionGroups()});
 *                        otherwise null
 */
record ActionContext(AppWindow appWindow, Connection connection, String database, String collection,
        ImageLoader image, Pair<Connection, List<Pair<String, String>>> explicitTargets,
        ConnectionTreeMenuBuilder treeBuilder) {

    static ActionContext create(AppWindow appWindow, CollectionStatistics stats, ImageLoader image) {
        ConnectionTreeMenuBuilder tree = appWindow.getNavigator().getConnectionTree();
        // A null stats leaves connection, database and collection all null.
        return new ActionContext(appWindow, stats == null ? null : stats.connection,
                stats == null ? null : stats.databaseName, stats == null ? null : stats.collectionName, image,
                tree.isTreeFocused() ? tree.getSelectedConnectionGroups() : null, tree);
    }

    /** The active tab's control, which a feature on the active document reads; null when no tab is selected. */
    Control dataSource() {
        // Looked up through the image loader's folder on each call rather than stored in the
        // record.
        return image.getFolder().documentSource();
    }

    /** The target: its connection, and its database and collection when known. */
    CollectionTarget path() {
        // Built fresh on each call from the record's fields; the fourth argument is always null
        // here.
        return new CollectionTarget(connection, database, collection, null);
    }
}
