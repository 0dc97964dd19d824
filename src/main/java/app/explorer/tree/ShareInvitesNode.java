/*
 * Top-level node that lists shared folder invitations one page at a time. Rebuild adds up to
 * pageSize invitation nodes, in the reverse of the order ShareItem returns them. When some are
 * left out, it adds a trailing "..." node whose activation grows pageSize.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.license.TokenStore;
import t3.sharing.SharedInvitation;
import t3.sharing.explorer.ShareItem;
import t3.utils.gui.icons.ButtonKind;

public class ShareInvitesNode extends NodeContainer implements Visitable, ContentProvider {

	private static final String INVITES_MESSAGE = "Shared folder invites";
	private final EllipsisNode moreNode = new EllipsisNode(this);
	private int pageSize = 10;
	private int totalInvites;
	
	public ShareInvitesNode() {
		super(INVITES_MESSAGE);
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void refresh() {
		// Passes true when the invitation count is unchanged since the last rebuild, and false
		// otherwise.
		rebuild(totalInvites == ShareItem.INSTANCE.getNbrTeamSharingFolderInvitations());
	}

	@Override
	public void rebuild(boolean full) {
		resetState(full);
		
		nodes.clear();
		
		int count = pageSize;
		List<SharedInvitation> invites = new ArrayList<>(ShareItem.INSTANCE.getTeamSharingFolderInvitations());
		Collections.reverse(invites);
		totalInvites = invites.size();
		// Counts of 100 or more show as "99+", e.g. 150 invites give "Shared folder invites
		// (99+)".
		setTitle(String.format("%s (%s)", INVITES_MESSAGE, totalInvites < 100 ? totalInvites : "99+"));
		
		for (SharedInvitation invite : invites) {
			nodes.add(new InvitationNode(this, invite));
			// Stops after pageSize nodes; a pageSize of 0 or less never brings count to exactly 0,
			// so every invite is added.
			if (--count == 0) {
				break;
			}
		}
		
		// e.g. 25 invites with pageSize 10 give 10 invitation nodes plus the "..." node.
		if (nodes.size() < totalInvites) {
			nodes.add(moreNode); 
		}
	}

	@Override
	public ButtonKind getIcon() {
		return ButtonKind.TeamShareInviteFolder;
	}

	@Override
	public boolean isDisabled() {
		return !TokenStore.isVerified();
	}

	@Override
	public boolean hasChildren() {
		return !nodes.isEmpty();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

}
