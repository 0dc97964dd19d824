/*
 * Builds the fields and the connection tree of the create-shared-folder dialog and, on OK,
 * performs the creation through the sharing client. createControl must run before anything reads
 * the fields or the tree, because their widgets are made there. apply then calls create and
 * refreshes the sharing view; any exception becomes a log entry, an error dialog and a dialog that
 * stays open.
 */
package t3.m.c.sharing;

import java.io.IOException;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.explorer.tree.ConnectionItem;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import t3.sharing.ShareRole;
import app.sharing.model.SharedFolder;
import t3.sharing.dialogs.credentials.CopyOption;
import t3.sharing.explorer.ShareItem;
import t3.sharing.explorer.SharingClient;
import t3.utils.connman.ConnectionInfo;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * The create-shared-folder dialog's content: the folder's name, the e-mails of the members to
 * invite, and the connections to share with what of their credentials. On OK the folder is made
 * at the Team Sharing service, the members are invited and the checked connections shared in it.
 */
class SharedFolderSettings implements SharedFolderDialogBase.Content {

    /** A labelled one-line text field. */
    static final class Field {
        private Text text;

        public String getValue() {
            // Values are trimmed, so a name made only of spaces becomes an empty string.
            return text.getText().trim();
        }

        void setValue(String value) {
            text.setText(value);
        }
    }

    private final Field nameField = new Field();
    private final Field membersField = new Field();
    SharedFolderTree tree;

    Field getNameField() {
        return nameField;
    }

    Field getMembersField() {
        return membersField;
    }

    @Override
    public void createControl(Composite parent) {
        Composite fields = new Composite(parent, SWT.NONE);
        fields.setLayout(GridLayoutBuilder.create().columns(2).build());
        fields.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        nameField.text = field(fields, "Folder name:");
        membersField.text = field(fields, "Invite (e-mails, comma-separated):");
        // The tree lists MongoDB connections, the only kind that create shares.
        tree = new SharedFolderTree(parent, ConnectionType.MONGODB_CONNECTION);
        tree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }

    private static Text field(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        return text;
    }

    @Override
    public boolean apply(Shell shell) {
        try {
            // A failure at any step of create reaches the catch below, and steps finished before
            // it, such as the created folder, are not undone; the refresh runs only after full
            // success.
            create(ShareItem.INSTANCE.getClient());
            ShareItem.INSTANCE.refresh();
            return true;
        } catch (Exception e) {
            Logger.error(e, "Shared folder {} not created", nameField.getValue());
            ErrorDialogs.showError(shell, "Create shared folder", "The shared folder could not be created.", e);
            return false;
        }
    }

    /** Makes the folder through the client, invites the members and shares the checked connections. */
    SharedFolder create(SharingClient client) throws IOException {
        SharedFolder folder = client.createSharedFolder(nameField.getValue());
        for (String email : membersField.getValue().split(",")) {
            if (!email.isBlank()) {
                client.inviteMember(folder.getId(), email.trim(), ShareRole.READONLY);
            }
        }
        for (Map.Entry<TreeNode, CopyOption> entry : tree.getSelectedCopyOptions().entrySet()) {
            // Only checked connection items whose fetched content is a ConnectionInfo are shared;
            // join blocks until the content arrives, and folders and other nodes are skipped.
            if (entry.getKey() instanceof ConnectionItem item && item.fetchContent().join() instanceof ConnectionInfo info) {
                // The checked copy option builds the URI, so it decides how much of the
                // connection's credentials goes into the shared folder.
                client.shareResource(folder.getId(), info.getName(), ConnectionType.MONGODB_CONNECTION, entry.getValue().sharedUri(info));
            }
        }
        return folder;
    }
}
