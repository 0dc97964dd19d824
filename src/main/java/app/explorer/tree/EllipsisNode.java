/*
 * Leaf "..." placeholder that is added to the end of a paged list. Activating it asks its parent,
 * when that parent is a ContentProvider, to grow the page size by 10, so the next rebuild shows
 * ten more entries.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.utils.gui.icons.ButtonKind;

public class EllipsisNode extends TreeNode implements Visitable {

	protected EllipsisNode(TreeNode parent) {
		super(parent);
	}

	@Override
	public void refresh() {
	}

	@Override
	public String getName() {
		return "...";
	}

	@Override
	public ButtonKind getIcon() {
		return null;
	}

	@Override
	public Collection getChildren() {
		return Collections.emptyList();
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	void loadMore() {
		TreeNode parent = getParent();
		if (parent instanceof ContentProvider) {
			((ContentProvider) parent).increasePageSize(10);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		
		// The name is always "...", so two placeholders are equal only when they share the very
		// same parent instance.
		return getName().equals(((EllipsisNode) obj).getName()) && getParent() == ((EllipsisNode) obj).getParent();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getParent(), getClass(), getName());
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

}
