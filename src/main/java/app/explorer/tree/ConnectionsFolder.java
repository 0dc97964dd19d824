/*
 * Folder node for connection shortcuts that accepts only ShortcutNode children and builds its
 * title from inherited ownership and its count, e.g. "Shared connections (3)" in a shared tree
 * with three counted.
 */
package app.explorer.tree;

import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.icons.ButtonKind;

public class ConnectionsFolder extends LabeledFolderNode implements Visitable {

	public ConnectionsFolder(RootNode root) {
		super(root, ConnectionRegistry.getFolderKey());
	}
	
	@Override
	public String getName() {
		return (isOwnedByMe() ? "My" : "Shared") + " connections (" + getCount() + ")";
	}

	@Override
	public ButtonKind getIcon() {
		return ButtonKind.FolderConnections;
	}

	@Override
	public boolean acceptsChild(TreeNode child) {
		return child instanceof ShortcutNode;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
	
}
