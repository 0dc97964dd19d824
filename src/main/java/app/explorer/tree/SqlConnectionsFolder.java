/*
 * Folder node for SQL connections that accepts only SqlConnectionItem children and builds its
 * title from inherited ownership and its count, e.g. "My SQL connections (2)" in an owned tree
 * with two counted.
 */
package app.explorer.tree;

import t3.utils.connman.SqlConnectionRegistry;
import t3.utils.gui.icons.ButtonKind;

public class SqlConnectionsFolder extends LabeledFolderNode implements Visitable {

	public SqlConnectionsFolder(RootNode root) {
		super(root, SqlConnectionRegistry.getFolderKey());
	}
	
	@Override
	public String getName() {
		return (isOwnedByMe() ? "My" : "Shared") + " SQL connections (" + getCount() + ")";
	}

	@Override
	public ButtonKind getIcon() {
		return ButtonKind.FolderSqlConnections;
	}

	@Override
	public boolean acceptsChild(TreeNode child) {
		return child instanceof SqlConnectionItem;
	}


	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
	
}
