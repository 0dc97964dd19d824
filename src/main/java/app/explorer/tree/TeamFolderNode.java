/*
 * Root node for a folder shared with the team, named after the SharedFolder it wraps and never
 * counted as owned by me. The wrapped folder's role decides whether the user is admin and whether
 * the contents can be edited.
 */
package app.explorer.tree;

import java.util.Objects;

import app.sharing.model.ConnectionType;
import t3.sharing.ShareRole;
import app.sharing.model.SharedFolder;
import t3.utils.gui.icons.ButtonKind;

public class TeamFolderNode extends RootNode implements Visitable {


	private final SharedFolder sharing;
		
	public TeamFolderNode(SharedFolder sharing, ConnectionType repoType) {
		super(sharing.getName(), repoType);
		this.sharing = sharing;
	}

	@Override
	public boolean isOwnedByMe() {
		return false;
	}
	
	@Override
	public ButtonKind getIcon() {
		return ButtonKind.TeamSharingFolder;
	}

	public SharedFolder getSharing() {
		return sharing;
	}
	
	public boolean isAdmin() {
		return sharing != null && sharing.getRole() == ShareRole.ADMIN;
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o) && sharing.equals(((TeamFolderNode)o).sharing); 
	}
	
	@Override 
	public int hashCode() {
		return Objects.hash(sharing);
	}
	
	@Override
	public boolean isEditable() {
		// Any role other than read-only allows editing, and container nodes below inherit this
		// through their parent chain.
		return sharing != null && sharing.getRole() != ShareRole.READONLY;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

}
