/*
 * Tracks, per tree node, which credential copy option applies and decides which nodes may be
 * checked for copying. isSelectable and isFullySelectable recurse through folders, wait on each
 * connection's fetched content, and remember each element's answer in two private caches that only
 * ever grow. getCopyOption finds a node's option by inheriting from its ancestors, and
 * applyCopyOption writes options downward. Both share the insertion-ordered copyOptions map.
 */
package t3.m.c.sharing;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import app.sharing.model.ConnectionType;
import app.explorer.tree.ConnectionItem;
import app.explorer.tree.TreeContentBase;
import app.explorer.tree.TreeNode;
import t3.sharing.dialogs.credentials.CopyOption;
import t3.utils.FeatureFlags;
import t3.utils.connman.ProxySource;
import t3.utils.widgets.TreePanel;

public abstract class CopyOptionsTree extends TreePanel {

	/**
	 * Collections.synchronizedMap locks single calls such as put and computeIfAbsent; iterating
	 * over it still needs the caller to hold the map's lock.
	 */
	protected final Map<TreeNode, CopyOption> copyOptions = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<Object, Boolean> selectableCache = new HashMap<>();
	private final Map<Object, Boolean> fullySelectableCache = new HashMap<>();

	public CopyOptionsTree(Composite parent, ConnectionType kind, TreeContentBase treeContentProvider) {
		super(parent, treeContentProvider, kind);
	}

	/**
	 * Check if a node is selectable (for copying options - a connection whose
	 * content allows sharing, or a folder that is empty or has at least one
	 * selectable child)
	 */
	final boolean isSelectable(Object element) {
		if(selectableCache.containsKey(element)) {
			return selectableCache.get(element);
		}

		// Elements that are not TreeNodes stay selectable by default.
		boolean selectable = true;

		if(element instanceof TreeNode) {
			TreeNode node = (TreeNode) element;
			// A folder is selectable when it is empty or any child is, so one shareable connection
			// deep inside makes every enclosing folder selectable.
			selectable = !node.isFolder() || node.getChildren().isEmpty() || node.getChildren().stream().anyMatch(this::isSelectable);
		}

		if (element instanceof ConnectionItem) {
			ConnectionItem connectionItem = (ConnectionItem) element;

			if (!connectionItem.isFolder()) {
				// join waits until the content future completes; the cast expects the content to
				// be a ProxySource.
				ProxySource proxySource = (ProxySource) connectionItem.fetchContent().join();
				// Example: a connection that is not shareable but has a stored password is
				// selectable only while the password-copy flag is enabled.
				selectable = proxySource != null &&
						(proxySource.isShareable() ||
								FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() && proxySource.hasStoredPassword());
			}
		}
		selectableCache.put(element, selectable);

		return selectable;
	}

	/**
	 * Check if a node is fully selectable i.e it is selectable and all of its
	 * children are fully selectable
	 */
	final boolean isFullySelectable(Object element) {
		if(fullySelectableCache.containsKey(element)) {
			return fullySelectableCache.get(element);
		}
		boolean fullySelectable = isSelectable(element);

		if(fullySelectable && element instanceof TreeNode) {
			TreeNode node = (TreeNode) element;
			if(node.isFolder()) {
				fullySelectable = node.getChildren().stream().allMatch(this::isFullySelectable);
			} else if(node instanceof ConnectionItem){
				ConnectionItem connectionItem = (ConnectionItem) node;
				ProxySource proxySource = (ProxySource) connectionItem.fetchContent().join();
				// A stored password is not enough here, so a connection selectable only through
				// the password flag is selectable but not fully selectable, and so is every folder
				// above it.
				fullySelectable = proxySource.isShareable();
			}
		}

		fullySelectableCache.put(element, fullySelectable);
		return fullySelectable;
	}

	final CopyOption getCopyOption(TreeNode node) {
		if (node == null || copyOptions == null) {
			return CopyOption.NONE;
		}
		
		// The parent's option is resolved first, and a node without a parent defaults to
		// DO_NOT_COPY. Example: root A > B > C with nothing stored gives C DO_NOT_COPY and stores
		// that for A, B and C; if B already had COPY_USERNAME, C gets COPY_USERNAME.
		TreeNode parent = node.getParent();
		CopyOption copyOption = parent == null ? CopyOption.DO_NOT_COPY
				: getCopyOption(parent);

		// An option already stored is kept; otherwise the inherited one is stored, so later calls
		// return it even if the parent changes afterwards.
		return copyOptions.computeIfAbsent(node, k -> copyOption);
	}

	void applyCopyOption(TreeNode node, CopyOption copyOption, boolean recursive) {
		// Stores the option unless the node is a non-folder and the option is
		// COPY_USERNAME_IF_APPLICABLE; such a leaf keeps its previous or inherited option.
		if ((!node.isFolder() && copyOption != CopyOption.COPY_USERNAME_IF_APPLICABLE) || node.isFolder()) {
			copyOptions.put(node, copyOption);
		}
		// Folder children receive COPY_USERNAME_IF_APPLICABLE unchanged while leaf children
		// receive COPY_USERNAME, so every connection beneath a folder set this way ends up with
		// COPY_USERNAME.
		if (recursive) {
			((Collection<TreeNode>) node.getChildren()).forEach(child -> applyCopyOption(child,
					copyOption == CopyOption.COPY_USERNAME_IF_APPLICABLE
							? (child.isFolder() ? CopyOption.COPY_USERNAME_IF_APPLICABLE : CopyOption.COPY_USERNAME)
							: copyOption,
					true));
		}
	}
}
