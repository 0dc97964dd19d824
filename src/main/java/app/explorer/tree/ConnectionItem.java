/*
 * Base class for tree nodes that stand for a stored connection, built either from a resource
 * handle or from a key that is looked up on each access. Location, description and tags are read
 * through the inherited resource lookup, which yields empty details when the resource is gone,
 * while the modification time is worked out from the resource id.
 */
package app.explorer.tree;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.account.AccountManager;
import t3.sharing.ResourceDetails;
import t3.sharing.explorer.SymbolDisplayPart;
import t3.utils.connman.ProxySource;
import t3.utils.text.NameFormatter;

public abstract class ConnectionItem extends ResourceNode {

	public ConnectionItem(SymbolDisplayPart resource, TreeNode parent) {
		super(resource, null, parent);
	}

	public ConnectionItem(String connectionKey, TreeNode parent) {
		super(null, connectionKey, parent);
	}


	public CompletableFuture fetchContent() {
		return fetchContentAsync();
	}
	
	public String getLocation() {
		return getResourceInfo().getLocation();
	}

	public String getDescription() {
		return getResourceInfo().getDescription();
	}

	public List getTags() {
		return getResourceInfo().getTags();
	}

	/**
	 * The time comes from the id captured when the node was built, not from the resource details.
	 */
	public Instant getLastModified() {
		return ProxySource.timestampOf(getResourceId());
	}

	public String getLastModifiedText() {
		return ProxySource.formatTime(getLastModified());
	}

	public String getCreatorName() {
		ResourceDetails info = getResourceInfo();
		String creatorName = info == null ? null : info.getOwnerName();
		return NameFormatter.formatName(creatorName);
	}

	public String getOwnerLabel() {
		ResourceDetails info = getResourceInfo();
		String owner = info == null ? null : info.getOwnerEmail();
		// Blank when the surrounding tree is owned by me; otherwise the owner email, shown as "Me"
		// when it matches the signed-in user's email, or blank when unknown.
		owner = isOwnedByMe() ? "" : (owner == null ? "" : (owner
				.equals(AccountManager.INSTANCE.getCurrentUserEmail()) ? "Me"
				: owner));
		return owner;
	}
	
	public String getSecondaryText() {
		return "";
	}
	
}
