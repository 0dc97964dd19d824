/*
 * Table row for one share record: the label is the record's name passed through ByteFormatter and
 * the description is its email. The permission is copied in the constructor and then edited
 * locally. copy builds a new ShareRecord from the wrapped record's fields, using the edited
 * permission.
 */
package t3.m.c.sharing;

import t3.sharing.ShareRole;
import app.sharing.model.ShareRecord;
import t3.utils.ByteFormatter;
import t3.utils.TableRowModel;

public class SharedFolderItem extends TableRowModel {

	private ShareRole permission;
	private ShareRecord connection;

	
	public SharedFolderItem(ShareRecord connection) {
		super(null, null, null);
		this.connection = connection;
		// setPermission later changes only this field, never the wrapped record's right.
		this.permission = connection.getRight();
	}

	public ShareRole getPermission() {
		return permission;
	}

	public void setPermission(ShareRole right) {
		this.permission = right;
	}

	public boolean isAccepted() {
		return connection.isAccepted();
	}

	@Override
	public String getLabel() {
		return ByteFormatter.format(connection.getName());
	}

	@Override
	public String getDescription() {
		return connection.getEmail();
	}

	public ShareRecord copy() {
		ShareRecord copy = new ShareRecord();
		copy.setName(connection.getName());
		copy.setOriginalEmail(connection.getOriginalEmail());
		copy.setActualEmail(connection.getActualEmail());
		copy.setUserId(connection.getUserId());
		copy.setAccepted(connection.isAccepted());
		// Uses the possibly edited permission rather than the record's own right.
		copy.setRight(permission);
		return copy;
	}
}
