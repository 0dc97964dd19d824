/*
 * Remembers which explorer nodes are open, by resource id, and opens them again in a later
 * session. getOrCreate reuses a state that NavigationHandler finds under the name, or else makes
 * and registers a new one. Both constructors hook the viewer's expand and collapse events, so each
 * change is reported through stateChanged. snapshot stores the open ids in an ExpansionStateData,
 * which rebuilds the state through the restoring constructor.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import eldanex.gui.AppWindow;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.ui.WidgetState;
import t3.utils.swt.DisplayUtils;

/**
 * Keeps which explorer nodes are open with the session, and opens them again when the explorer is
 * built in the next one.
 */
final class ExpansionState extends WidgetState {

    private final ConnectionTreeProvider provider;

    /** The explorer's state saved under the name, or a new one. */
    static ExpansionState getOrCreate(ConnectionTreeProvider provider, String name) {
        ExpansionState state = (ExpansionState) NavigationHandler.findState(ExpansionState.class, name,
                new ParamMap("provider", provider));
        if (state == null) {
            state = new ExpansionState(provider);
            state.register();
        }
        return state;
    }

    private ExpansionState(ConnectionTreeProvider provider) {
        this.provider = provider;
        provider.treeViewer.addTreeListener(new ITreeViewerListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                // The report is deferred with runLater instead of being made inside the expansion
                // event.
                DisplayUtils.runLater(provider.tree, ExpansionState.this::stateChanged);
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                DisplayUtils.runLater(provider.tree, ExpansionState.this::stateChanged);
            }
        });
        provider.tree.addDisposeListener(e -> {
            // widgetDisposed is called only while the main window is open, so a disposal while
            // that window is closed or gone skips it.
            if (AppWindow.getInstance() != null && AppWindow.getInstance().isOpen()) {
                widgetDisposed();
            }
        });
    }

    /** Restores the saved state once the explorer's nodes are read. */
    ExpansionState(ExpansionStateData data, ParamMap params) {
        this((ConnectionTreeProvider) params.getValue("provider"));
        Collection<?> ids = (Collection<?>) data.getValue("expanded");
        // A HashSet gives constant-time lookups in the loop below, whatever collection type was
        // saved.
        Set<Object> open = new HashSet<>(ids);
        // The nodes are read asynchronously, so restoring waits for the provider's init future and
        // then runs through runSafely on the viewer.
        provider.getInitFuture().thenRun(() -> DisplayUtils.runSafely(provider.treeViewer, () -> {
            provider.restoreExpandedState(open);
            // an open node shows only when the nodes above it are open too
            for (Object node : provider.getAllNodes()) {
                if (node instanceof ResourceNode resource && open.contains(resource.getResourceId())) {
                    // expandToLevel with level 1 opens the resource one level, and JFace also
                    // opens the nodes above it.
                    provider.treeViewer.expandToLevel(resource, 1);
                }
            }
        }));
    }

    @Override
    public StateMap snapshot() {
        ExpansionStateData data = new ExpansionStateData();
        // The ids are copied into an ArrayList, so the snapshot is a plain list detached from the
        // provider's live collection.
        data.putValue("expanded", new ArrayList<>(provider.getExpandedIds()));
        return data;
    }
}
