/*
 * Leaf node that wraps one shared-folder invitation. Accepting, declining and showing details all
 * pass the invitation to ShareItem.INSTANCE. The node reports itself as a folder with the
 * team-sharing icon, yet it always has an empty child list and refresh does nothing.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;

import t3.sharing.SharedInvitation;
import t3.sharing.explorer.ShareItem;
import t3.utils.gui.icons.ButtonKind;

public class InvitationNode extends TreeNode implements Visitable {

    private final SharedInvitation invitation;

    public InvitationNode(TreeNode parent, SharedInvitation file) {
        super(parent);
        this.invitation = file;
    }

    public void acceptInvitation() {
        ShareItem.INSTANCE.acceptSharedFolderInvitation(invitation);
    }

    public void decline() {
        ShareItem.INSTANCE.declineSharedFolderInvitation(invitation);
    }

    public void showDetails() {
        ShareItem.INSTANCE.showInvitationDetails(invitation);
    }

    @Override
    public void refresh() {
        // intentionally does nothing, no children
    }

    @Override
    public String getName() {
        // The shown name is the invitation's title, read on each call.
        return invitation.getTitle();
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.TeamSharingFolder;
    }

    @Override
    public Collection getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    /**
     * The node is a folder by kind, even though hasChildren and getChildren always report none.
     */
    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
