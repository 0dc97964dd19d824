/*
 * Tree node backed by a sharing resource, held either directly as a handle or as a key that is
 * read again from ResourceRepository on each access. Name, icon, type, folder flag and details all
 * come from that resolved resource, falling back to empty details or null when it is gone. The
 * node does not load its own children: refresh finds the nearest ContainerNode ancestor, copies in
 * the cached nodes whose parent id equals this node's id, and refreshes them in turn. Quick-share
 * actions apply only when the handle is a ShareInvitation.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import app.sharing.model.ConnectionType;
import t3.sharing.ResourceDetails;
import t3.sharing.ResourceOrder;
import app.sharing.model.ShareInvitation;
import t3.sharing.explorer.ShareItem;
import t3.sharing.explorer.SymbolDisplayPart;
import t3.sharing.repository.ResourceRepository;
import t3.utils.connman.ColorScheme;
import t3.utils.gui.icons.ButtonKind;

public class ResourceNode extends TreeNode implements Visitable {

	protected final Map<SymbolDisplayPart, TreeNode> children = new LinkedHashMap<>();
	private final SymbolDisplayPart resourceHandle;
	private final String resourceKey;
	private final String resourceId;
	
	public ResourceNode(SymbolDisplayPart resource, String resourceKey, TreeNode parent) { 
		super(parent);
		
		this.resourceHandle = resource;
		this.resourceKey = resourceKey;
		// The id is captured once and silently, so equality and hashing do not depend on later
		// lookups; a key that resolves to nothing leaves the id null.
		this.resourceId = Optional.ofNullable(resolveResource(true))
				.map(SymbolDisplayPart::getDetails)
				.map(ResourceDetails::getId)
				.orElse(null);
	}
	
	public String getResourceId() {
		return resourceId;
	}
	
	public SymbolDisplayPart getResource() {
		return resolveResource(false);
	}
	
	/**
	 * Retrieves raw resource
	 * @param silent If false, refresh the parent node when the resource cannot be found
	 */
	protected SymbolDisplayPart resolveResource(boolean silent) {
		SymbolDisplayPart resource;
		// Only key-based nodes can lose their resource; a handle held directly is returned as is.
		if (resourceHandle == null) {
			resource = ResourceRepository.INSTANCE.getResource(resourceKey);

			// The resource is gone; refresh the parent so this node gets dropped
			if (resource == null && !silent && getParent() != null) {
				getParent().refresh();
			}
		}
		else {
			resource = resourceHandle;
		}
		return resource;
	}
	
	/**
	 * Completes at once with null when the resource is gone, or with content that is already
	 * present; otherwise the repository fills its cache on a common-pool thread and the future
	 * yields the cached content, or null.
	 */
	public CompletableFuture fetchContentAsync() {
		SymbolDisplayPart resource = getResource();
		if (resource == null) {
			return CompletableFuture.completedFuture(null);
		} else if (resource.getContent() != null) {
			return CompletableFuture.completedFuture(resource.getContent());
		}
		return CompletableFuture.supplyAsync(() -> {
			SymbolDisplayPart cached = ResourceRepository.INSTANCE.ensureResourceContentIsCached(resource);
			return cached == null ? null : cached.getContent();
		});
	}
	
	@Override
	public boolean isEditable() {
		// With no container above it, the node counts as editable.
		ContainerNode container = findFolderAncestor();
		return container == null || container.isEditable();
	}

	public boolean isQuickShare() {
		return (resourceHandle instanceof ShareInvitation);
	}
	
	public void acceptQuickShare() {
		if (!(resourceHandle instanceof ShareInvitation)) {
			return;
		}
		ShareInvitation invite = (ShareInvitation) resourceHandle;
		ShareItem.INSTANCE.acceptQuickShare(invite);
	}
	
	public void declineQuickShare() {
		if (!(resourceHandle instanceof ShareInvitation)) {
			return;
		}
		ShareInvitation invite = (ShareInvitation) resourceHandle;
		ShareItem.INSTANCE.declineQuickShare(invite);
	}

	public void showQuickShareDetails() {
		if (!(resourceHandle instanceof ShareInvitation)) {
			return;
		}
		ShareInvitation invite = (ShareInvitation) resourceHandle;
		ShareItem.INSTANCE.showQuickShareDetails(invite);
	}
	
	@Override
	public String getName() {
		SymbolDisplayPart resource = getResource();
		return resource == null ? null : resource.getName();
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public Collection getChildren() {
		return children.entrySet().stream()
				.sorted(Map.Entry.comparingByKey(ResourceOrder.INSTANCE.getComparator()))
				.map(Map.Entry::getValue).toList();
	}

	@Override
	public boolean isFolder() {
		return getResourceInfo().isFolder();
	}
	
	public ResourceDetails getResourceInfo() {
		SymbolDisplayPart resource = getResource();
		// Returning empty details instead of null lets isFolder and the ConnectionItem getters
		// read fields without a null check.
		return (resource == null ? new ResourceDetails() : resource.getDetails());
	}
	
	public ColorScheme getColorScheme() {
		return ColorScheme.forKey(getResourceInfo().getColorKey());
	}
	
	/**
	 * Walks up through ResourceNode parents until a ContainerNode is reached; any other kind of
	 * parent, or no parent, ends the search with null.
	 */
	private ContainerNode findFolderAncestor() {
		TreeNode parent = getParent();
		if (parent instanceof ContainerNode) {
			return (ContainerNode) parent;
		}
		parent = getParent();
		if (parent instanceof ResourceNode) {
			return ((ResourceNode) parent).findFolderAncestor();
		}
		else {
			return null;
		}
	}
	
	@Override
	public void refresh() {
		ContainerNode container = findFolderAncestor();
		if (container == null) {
			return;
		}
		// Cleared first so that children whose cached entry is gone drop out; refreshing each
		// copied node then lets nested resource nodes fill their own children the same way.
		children.clear();
		children.putAll(container.filterChildren(this));
		children.values().forEach(TreeNode::refresh);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ResourceNode fgb = (ResourceNode) o;
		// Equal when of the same class and with the same captured id, so two nodes whose id is
		// null also compare equal.
		return Objects.equals(getResourceId(), fgb.getResourceId());
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(getResourceId(), getClass());
	}

	@Override
	public ButtonKind getIcon() {
		SymbolDisplayPart resource = getResource();
		return (resource == null) ? null : resource.getIcon();
	}
	
	public ConnectionType getResourceType() {
		SymbolDisplayPart resource = getResource();
		return (resource == null) ? null : resource.getConnectionType();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitResource(this);
	}
	
}
