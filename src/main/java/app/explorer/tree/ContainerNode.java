/*
 * Abstract folder node that keeps two insertion-ordered maps keyed by resource: the children it
 * shows and a synchronized cache from which ResourceNode.refresh pulls the entries that belong to
 * a given resource node. Shown children are sorted by the shared resource comparator on every
 * call, and equality depends only on class and parent.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import t3.sharing.ResourceOrder;
import t3.sharing.explorer.SymbolDisplayPart;

public abstract class ContainerNode extends TreeNode {

	protected final Map<SymbolDisplayPart, TreeNode> children = new LinkedHashMap<>();
	/**
	 * Wrapped as a synchronized map, so iterating over it must hold its lock, as filterChildren
	 * does.
	 */
	protected final Map<SymbolDisplayPart, TreeNode> cachedChildren = Collections.synchronizedMap(new LinkedHashMap<>());
	
	public ContainerNode(RootNode folder) {
		super(folder);
	}
	
	public abstract boolean acceptsChild(TreeNode child);
	
	// Cached nodes whose resource has the given node's resource as parent
	protected Map<SymbolDisplayPart, TreeNode> filterChildren(ResourceNode parent) {
		Map<SymbolDisplayPart, TreeNode> result = new LinkedHashMap<>();
		synchronized(cachedChildren) {
			cachedChildren.entrySet().stream()
					.filter(child -> {
						// Resolved silently so that a missing resource does not refresh the parent
						// while the lock is held; a null resource matches no entry and leaves the
						// result empty.
						SymbolDisplayPart resource = parent.resolveResource(true);
						return resource != null && resource.getDetails().getId().equals(child.getKey().getDetails().getParentId());
					})
					.forEach(child -> result.put(child.getKey(), child.getValue()));
		}
		return result;
	}
	
	public Collection getCachedChildren() {
		return cachedChildren.values();
	}
	
	@Override
	public Collection getChildren() {
		return children.entrySet().stream()
				.sorted(Map.Entry.comparingByKey(ResourceOrder.INSTANCE.getComparator()))
				.map(Map.Entry::getValue)
				.toList();
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}
	
	@Override
	public boolean isEditable() {
		//default: container editability depends on its parent
		return getParent().isEditable();
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		ContainerNode folder = (ContainerNode) obj;
		// Two containers of the same class under equal parents are equal, whatever children they
		// hold.
		return getParent().equals(folder.getParent());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getParent(), getClass());
	}

}
