/*
 * Replays a cached list of tree nodes onto the provider's tree viewer as the connection tree
 * provider sends updates. Registration happens in onStart, which the constructor runs again once
 * provider and removeOnDispose are set. Each update goes to apply. When isDone first turns true,
 * restore runs on the viewer with redraw suspended. The next update after that stops the listener
 * and unregisters it. Updates are ignored while NavigationHandler reports a current navigation.
 */
package app.explorer.tree;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.expand.ExpandCacheBase;
import t3.utils.swt.DisplayUtils;
import t3.utils.ui.NavigationHandler;

class ExpandCacheListener extends ExpandCacheBase {
    final boolean removeOnDispose;

    final ConnectionTreeProvider provider;

    ExpandCacheListener(ConnectionTreeProvider provider, TreeViewer treeViewer, List nodeCache, String nodeName, boolean removeOnDispose) {
        // the base constructor calls onStart() before the fields are set; it is called again here
        super(treeViewer, nodeCache, nodeName);
        this.provider = provider;
        this.removeOnDispose = removeOnDispose;
        onStart();
    }

    @Override
    public void onUpdate(TeamFolderNode teamFolderNode, String updatedName) {
        // An update with neither a node nor a name carries nothing to apply.
        if (teamFolderNode == null && updatedName == null) {
            return;
        }

        if (NavigationHandler.getCurrent() != null) {
            return;
        }

        // The cache was completed by an earlier update, so this update only does the cleanup.
        if (this.isDone()) {
            stop();
            provider.removeUpdateListener(listener);

            Logger.debug("Removed listener to load expand node cache, loaded successfully.");
        } else {
            apply(teamFolderNode, updatedName);
            // Restore runs only on the update that completes the cache, so it is not repeated on
            // later updates.
            if (this.isDone()) {
                DisplayUtils.withoutRedraw(provider.treeViewer, () -> {
                    provider.treeViewer.getTree().setRedraw(false);
                    restore(provider.treeViewer);

                    provider.treeViewer.getTree().setRedraw(true);
                });
            }
        }
    }

    @Override
    public void onStart() {
        // The listener is always registered; only removeOnDispose adds the dispose hook.
        if (provider == null) {
            return;
        }

        provider.addUpdateListener(listener);
        if (removeOnDispose) {
            // The hook unregisters the listener when the tree widget is disposed, so the provider
            // stops calling it after that.
            provider.treeViewer.getTree().addDisposeListener(disposeEvent -> provider.removeUpdateListener(listener));
        }
    }
}
