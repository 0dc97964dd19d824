/*
 * Lets a node send itself to the matching NodeVisitor method, as TreeNode.acceptVisitor does for
 * every node that implements this interface.
 */
package app.explorer.tree;

public interface Visitable {
	public void accept(NodeVisitor visitor);
}
