/*
 * Supplies tree content for choosing items to share. The items come either from the local root
 * plus one node per shared folder, or from a list of connections. The viewer methods hide one
 * nesting level under each root and drop fully disabled folders. getChildren jumps from a root to
 * its first child's children, getParent skips that same level going up, and hasChildren uses the
 * filtered children, so folders with no non-folder node beneath them get no expander.
 */
package t3.m.c.sharing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.pmw.tinylog.Logger;

import t3.veltavio.b.SqlConnectionInfo;
import app.sharing.model.ConnectionType;
import app.sharing.model.Ownership;
import t3.sharing.folders.SharedFolderManager;
import app.explorer.tree.LocalRootNode;
import app.explorer.tree.RootNode;
import app.explorer.tree.ShortcutNode;
import app.explorer.tree.SqlConnectionItem;
import app.explorer.tree.TeamFolderNode;
import app.explorer.tree.TreeContentBase;
import app.explorer.tree.TreeNode;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ProxySource;

public class SharedFolderContentProvider extends TreeContentBase {

	public SharedFolderContentProvider(ConnectionType kind) {
		populateFromTree(kind);
	}

	public SharedFolderContentProvider(List<ProxySource> connections) {
		populateFromConnections(connections);
	}

	/**
	 * Replaces any existing items, and each node is refreshed right after it is added.
	 */
	public void populateFromTree(ConnectionType kind) {
		items.clear();
		LocalRootNode rootNode = new LocalRootNode(kind);
		items.add(rootNode);
		rootNode.refresh();
		SharedFolderManager.INSTANCE.getSharedFolders()
				.forEach(sharedFolder -> {
					Logger.debug("Adding folder {} in new Folder", sharedFolder.getName());
					TeamFolderNode rootTeamNode = new TeamFolderNode(sharedFolder, kind);
					items.add(rootTeamNode);
					rootTeamNode.refresh();
				});
	}

	public void populateFromConnections(List<ProxySource> connections) {
		items.clear();
		connections.forEach(connection -> {
			Ownership ownership = connection.getOwnership();
			// Connections of any other type are skipped, so the item list can be shorter than the
			// input.
			if (connection instanceof ConnectionInfo) {
				items.add(new ShortcutNode(ownership, null));
			} else if (connection instanceof SqlConnectionInfo) {
				items.add(new SqlConnectionItem(ownership, null));
			}
		});
	}

	/**
	 * True for a folder whose subtree holds no non-folder node, including an empty folder, and
	 * false for any leaf. Example: a folder holding only an empty subfolder is fully disabled.
	 */
	private boolean isFullyDisabled(TreeNode node) {

		if (!node.isFolder()) {
			return false;
		}

		boolean fullyDisabled = true;
		for (TreeNode child : (Collection<TreeNode>) node.getChildren()) {
			fullyDisabled &= isFullyDisabled(child);
		}
		return fullyDisabled;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Non-root elements always pass. A root is dropped when all its top nodes are fully
		// disabled, and also when it has none, since allMatch on an empty stream is true.
		if ((inputElement instanceof List)) {
			return ((List<?>) inputElement).stream()
					.filter(element -> !(element instanceof RootNode)
							|| !((RootNode) element).getTopNodes().stream().allMatch(this::isFullyDisabled)).toArray();
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TreeNode) {
			TreeNode node = (TreeNode) parentElement;
			if (parentElement instanceof RootNode) {
				// A root's children are replaced by those of its first child, so that intermediate
				// node is not shown.
				node = (TreeNode) new ArrayList<>(node.getChildren()).get(0);
			}
			return node.getChildren().stream()
					.filter(Predicate.not(this::isFullyDisabled))
					.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof TreeNode) {
			TreeNode node = (TreeNode) element;
			// Mirrors the skip in getChildren: a node whose grandparent is a root reports the root
			// as its parent.
			if (node.getParent() != null && node.getParent().getParent() instanceof RootNode) {
				node = node.getParent();
			}
			return node.getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof TreeNode) {
			TreeNode node = (TreeNode) element;
			return getChildren(node).length != 0;
		}
		return false;
	}

}
