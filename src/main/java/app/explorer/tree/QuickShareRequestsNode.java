/*
 * Builds a tree container that lists quick share invitations from ShareItem.INSTANCE, newest
 * first, capped at the page size. A trailing ellipsis node is added when more invitations exist
 * than are shown. The title carries the total count, and the node reports itself disabled until
 * TokenStore is verified.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sharing.model.ShareInvitation;
import t3.sharing.explorer.ShareItem;
import t3.utils.gui.icons.ButtonKind;
import t3.common.license.TokenStore;

public class QuickShareRequestsNode extends NodeContainer implements Visitable, ContentProvider
{
	private static final String REQUESTS_TITLE = "Quick Share requests";

	private final EllipsisNode overflowNode = new EllipsisNode(this);
	private int maxItems = 10;
	private int totalCount;

	public QuickShareRequestsNode()
	{
		super(REQUESTS_TITLE);
	}

	@Override
	public int getPageSize()
	{
		return maxItems;
	}

	@Override
	public void setPageSize(int maxItems)
	{
		this.maxItems = maxItems;
	}

	@Override
	public void refresh()
	{
		rebuild(totalCount == ShareItem.INSTANCE.getNbrQuickShareInvitations());
	}

	@Override
	public void rebuild(boolean force)
	{
		resetState(force);
		int itemsLeft = maxItems;

		nodes.clear();

		// newest invitations first
		List<ShareInvitation> shareItems = new ArrayList<>(ShareItem.INSTANCE.getQuickShareInvitations());
		Collections.reverse(shareItems);

		totalCount = shareItems.size();
		// Totals above 99 are shown as 99+, so 150 invitations give the title suffix (99+).
		setTitle(String.format("%s (%s)", REQUESTS_TITLE, totalCount < 100 ? totalCount : "99+"));

		for (ShareInvitation shareItem : shareItems)
		{
			nodes.add(shareItem.createNode(this));
			// The pre-decrement stops the loop after maxItems nodes. A page size of zero or less
			// never reaches zero, so every invitation is added.
			if (--itemsLeft == 0)
				break;
		}

		// more invitations than shown
		if (nodes.size() < totalCount)
			nodes.add(overflowNode);
	}

	@Override
	public ButtonKind getIcon()
	{
		return ButtonKind.QuickShareInviteFolder;
	}

	@Override
	public boolean isDisabled()
	{
		return !TokenStore.isVerified();
	}

	@Override
	public boolean hasChildren()
	{
		return !nodes.isEmpty();
	}

	@Override
	public void accept(NodeVisitor visitor)
	{
		visitor.visit(this);
	}
}
