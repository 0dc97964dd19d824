/*
 * Builds the explorer panel: a search field above a tree viewer backed by a
 * FilteringContentProvider. The constructor wires everything in one pass: content and labels,
 * expansion restore, a background read of shared content, filtering on each keystroke, open
 * handling through NodeActionVisitor, and drag and drop that carries item ids as text. getItemKey
 * decides what id a node is carried as, and RootEntry treats a root as the folder that owns its
 * items.
 */
package app.explorer.tree;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.sharing.model.Ownership;
import eldanex.gui.AppWindow;
import t3.common.license.TokenStore;
import t3.eldanex.gui.a.ItemProvider;
import t3.m.c.sharing.SharingMenu;
import t3.sharing.explorer.ShareItem;
import t3.utils.FeatureFlags;
import t3.utils.gui.TextFilter;
import t3.utils.swt.DisplayUtils;

/**
 * The explorer of stored resources: a filter field over the tree of the local resources, the
 * Team Sharing folders and their invitations. Activating a node runs its action, and resources
 * can be dragged between folders.
 */
public class ShareTreeView extends TreeViewHost {

    final TreeViewer treeViewer;
    /** Marks this view's drag data, so a drop only takes ids dragged from an explorer. */
    final String prefix = "explorer";
    private final Composite control;
    private final FilteringContentProvider provider;
    private final TextFilter filter = new TextFilter();

    public ShareTreeView(Composite parent, AppWindow appWindow) {
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        shell = parent.getShell();
        Text filterText = new Text(control, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        filterText.setMessage("Filter resources");
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        treeViewer = new TreeViewer(control, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        // Puts the same tree viewer in the inherited viewer field.
        viewer = treeViewer;
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        provider = new FilteringContentProvider(appWindow, treeViewer, null);
        provider.setPlainFilter(filter);
        treeViewer.setContentProvider(provider);
        treeViewer.setLabelProvider(new TreeLabelProvider());
        // Hash lookup lets the viewer find items through equals and hashCode, so node hashes must
        // stay stable while the nodes are shown.
        treeViewer.setUseHashlookup(true);
        treeViewer.setInput(provider.items);
        // The nodes load asynchronously; once they are ready, the viewer refreshes and opens every
        // root.
        provider.getInitFuture().thenRun(() -> DisplayUtils.runSafely(treeViewer, () -> {
            treeViewer.refresh();
            treeViewer.setExpandedElements(provider.getRootNodes().toArray());
        }));
        // The result is not kept, because the state hooks the viewer's listeners itself and is
        // found again by its name.
        ExpansionState.getOrCreate(provider, "explorer");
        if (FeatureFlags.TEAM_SHARING.isEnabled() && TokenStore.isVerified()) {
            // The read runs on its own thread so the constructor does not wait for it; any failure
            // is only logged.
            new Thread(ShareTreeView::readTeamSharing, "team-sharing").start();
        }
        filterText.addModifyListener(e -> {
            filter.setText(filterText.getText());
            treeViewer.refresh();
            // While a filter is active, everything is expanded so that matches deep in the tree
            // show. Clearing the text refreshes the tree but leaves the nodes expanded.
            if (filter.isActive()) {
                treeViewer.expandAll();
            }
        });
        // Every selected node, not just the first, runs its action through a visitor.
        treeViewer.addOpenListener(e -> ((IStructuredSelection) e.getSelection()).forEach(node -> {
            if (node instanceof TreeNode treeNode) {
                treeNode.acceptVisitor(new NodeActionVisitor(this));
            }
        }));
        // Only text transfer is registered, so a drag carries the item id as a string.
        Transfer[] transfers = {TextTransfer.getInstance()};
        treeViewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY, transfers, new ItemDragSource(this));
        treeViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY, transfers,
                new ResourceTreeDropAdapter(this, treeViewer, this));
        SharingMenu.attach(treeViewer);
    }

    /** Reads the shared folders, invitations and Quick Shares of the account. */
    private static void readTeamSharing() {
        try {
            ShareItem.INSTANCE.refresh();
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Could not read Team Sharing");
        }
    }

    public Composite getControl() {
        return control;
    }

    public FilteringContentProvider getProvider() {
        return provider;
    }

    /** What a dragged node is carried as: its id; null for a node that cannot be dragged. */
    String getDragName(TreeNode node) {
        return getItemKey(node);
    }

    /** The id of a stored item's node, or null for a node that stands for no stored item. */
    String getItemKey(TreeNode node) {
        if (node instanceof ResourceNode resource) {
            return resource.getResourceId();
        }
        // A QueryItemNode is carried as its item's id in text form; any other node gives null.
        return node instanceof QueryItemNode task ? task.getItem().getId().toString() : null;
    }

    /** Shows the tree again after a drop moved or copied the items with the given ids. */
    void refreshView(ItemProvider itemProvider, boolean copy, List<UUID> movedIds) {
        provider.refresh();
    }

    /** The folder a root stands for, as a stored resource. */
    static RootEntry rootOf(RootNode root) {
        return new RootEntry(root);
    }

    /**
     * A root of the explorer seen as the folder its items are stored in.
     */
    static final class RootEntry {

        private final RootNode root;

        RootEntry(RootNode root) {
            this.root = root;
        }

        Ownership getOwnership() {
            // A team folder is owned by its sharing's id and any other root gets a null id; the
            // root's name is used in both cases.
            UUID id = root instanceof TeamFolderNode team ? team.getSharing().getId() : null;
            return new Ownership(id, root.getName());
        }
    }
}
