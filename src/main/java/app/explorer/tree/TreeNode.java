package app.explorer.tree;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Objects;

import t3.connections.ConnectionEntry;
import t3.utils.gui.icons.ButtonKind;

public abstract class TreeNode {

	private TreeNode parent;

	protected TreeNode(TreeNode parent) {
		this.parent = parent;
	}
	
	public TreeNode getParent() {
		return parent;
	}
	
	/**
	 * The first argument wins when it is not null; otherwise the second is used, so two nulls
	 * leave the node without a parent.
	 */
	protected void setParentPreferring(TreeNode first, TreeNode second) {
		this.parent = first == null ? second : first;
	}
 
	public abstract void refresh();

	public abstract String getName();
	public abstract ButtonKind getIcon();

	public abstract boolean hasChildren();
	public abstract Collection getChildren();
	
	/**
	 * Tells folders (containers for other nodes) apart from leaf resources.
	 */
	public abstract boolean isFolder();
	
	public boolean isEditable() {
		return true;
	}
	
	public boolean isDisabled() {
		return false;
	}
	
	/**
	 * Items match on equal icons and on names compared trimmed and case-insensitively, with a null
	 * name read as empty, so " Prod " matches "prod".
	 */
	boolean isSameItem(TreeNode other) {
		boolean sameIcon = Objects.equals(getIcon(), other.getIcon());
		
		String n1 = Strings.nullToEmpty(getName()).trim();
		String n2 = Strings.nullToEmpty(other.getName()).trim();
		boolean sameName = n1.equalsIgnoreCase(n2);
		return sameIcon && sameName;
	}

	public boolean isOwnedByMe(){
		// Ownership is inherited from the parent; a node without a parent counts as owned by me
		return getParent() == null ? true : getParent().isOwnedByMe();
	}
	
	/**
	 * Whether the node lies under the local resources; a node without a parent does not.
	 */
	public boolean isLocal() {
		return getParent() != null && getParent().isLocal();
	}

	public boolean hasConnection() {
		return findTeamFolder() instanceof ConnectionEntry;
	}

	/**
	 * The root is the first ancestor with no parent, or this node itself.
	 */
	public TreeNode getRoot() {
		TreeNode rootParent = getParent();
		return rootParent == null ? this : rootParent.getRoot();
	}

	/**
	 * Returns this node if it is a RootNode, else the nearest RootNode ancestor, or null when
	 * there is none.
	 */
	RootNode findTeamFolder() {
		TreeNode node = this;
		if (node instanceof RootNode) {
			return (RootNode) node;
		}
		TreeNode parent = getParent();
		return (parent instanceof RootNode) ? (RootNode) parent : (parent == null ? null
				: parent.findTeamFolder());
	}

	public void acceptVisitor(NodeVisitor visitor) {
		TreeNode node = this;
		if (node instanceof Visitable) {
			((Visitable) node).accept(visitor);
		}
	}
}
