/*
 * Works out what the current user may do with a read-only lock on a query that may sit in a shared
 * folder: it builds the lock menu item, picks a SaveAction and answers whether editing is allowed,
 * checking the lock owner and the folder role. It also prompts for new query folder names,
 * repeating the input dialog until a non-blank name unique under the parent has been saved or the
 * user cancels. The outcome is then reported to a BiConsumer.
 */
package t3.utils.query2;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.query.Query;
import t3.eldanex.gui.query.QueryStore;
import app.sharing.model.Ownership;
import t3.sharing.ShareRole;
import app.sharing.model.SharedFolder;
import t3.sharing.explorer.SymbolDisplayPart;
import app.explorer.tree.FolderNode;
import app.explorer.tree.LocalRootNode;
import app.explorer.tree.RootNode;
import app.explorer.tree.TeamFolderNode;
import app.explorer.tree.TreeNode;
import t3.model.store.ResourceManager;
import t3.sharing.folders.SharedFolderManager;
import t3.utils.QueryTarget;
import t3.utils.gui.ReadOnlyMenuItem;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.InputDialog;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;

public class QueryFolderDialogs {

    /**
     * Used both by the input validator and by the error dialog shown after a blank name is
     * stripped.
     */
    public static final String BLANK_NAME_MESSAGE = "Given folder name is blank, please enter a non-blank name.";
    /**
     * Checked against the trimmed name, so 126 characters are rejected and 125 pass.
     */
    public static final int MAX_NAME_LENGTH = 125;

    /**
     * The item starts as "Set as read-only" and is disabled when the query, its folder id or the
     * account is unknown, or the folder is missing or inaccessible; a locked query switches it to
     * the unlock wording, enabled only for the lock owner or an admin.
     */
    public static ReadOnlyMenuItem createReadOnlyMenuItem(Menu parent, Ownership ownership, QueryTarget subject) {
        ReadOnlyMenuItem item = new ReadOnlyMenuItem(parent, SWT.NONE);
        item.setImage(IconLoader.loadIcon(ButtonKind.LockLocked));
        item.setText("&Set as read-only");

        // Only the id of the given ownership is used: the stored resource with that id is what
        // gets checked, and null is kept if either is missing.
        Ownership query = (Ownership) Optional.ofNullable(ownership)
                .map(SymbolDisplayPart::getId)
                .map(UUID::toString)
                .map(ResourceManager.INSTANCE::getResource).orElse(null);

        SelectionListener listener = new ReadOnlyToggleListener(query, parent.getShell(), subject);
        item.addSelectionListener(listener);

        AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();

        // Returns here because the checks below dereference the folder id and the account.
        if (query == null || query.getSharedFolderId() == null || accountDetails == null) {
            item.setEnabled(false);
            return item;
        }

        SharedFolder folder = SharedFolderManager.INSTANCE.getSharedFolder(query.getSharedFolderId());
        // No return here, so a locked query still gets the unlock label below even when disabled.
        if (folder == null || !folder.isAccessible()) {
            item.setEnabled(false);
        }

        if (query.getLock() == null) {
            return item;
        }

        item.setText("Remove read‒only lock");
        item.setImage(IconLoader.loadIcon(ButtonKind.LockUnlocked));

        if (folder == null) {
            return item;
        }
        boolean isAdmin = folder.getRole() == ShareRole.ADMIN;
        // only the lock owner and folder admins may remove the lock
        if (!isAdmin && !query.getLock().getOwnerId().equalsIgnoreCase(accountDetails.getUserId())) {
            item.setEnabled(false);
        }
        return item;
    }

    /**
     * Outside a shared folder, or without a lock, the query saves in place; an unknown or
     * inaccessible folder or an unknown account forces save as; an owner or admin confirms
     * overwriting; anyone else may save as or cancel.
     */
    public static SaveAction resolveSaveAction(Shell shell, Ownership ownership, QueryTarget subject) {
        Ownership query = (Ownership) Optional.ofNullable(ownership)
                .map(SymbolDisplayPart::getId)
                .map(UUID::toString)
                .map(ResourceManager.INSTANCE::getResource).orElse(null);

        // Also true when the id lookup found nothing, so an unresolved query saves in place.
        if (isNotInSharedFolder(query)) {
            return SaveAction.SAVE;
        }

        SharedFolder folder = SharedFolderManager.INSTANCE.getSharedFolder(query.getSharedFolderId());

        // Without folder data no role check is possible, so only a new copy is offered.
        if (folder == null) {
            return SaveAction.SAVE_AS;
        }

        if (!folder.isAccessible()) {
            return SaveAction.SAVE_AS;
        }

        if (isLockFree(query)) {
            return SaveAction.SAVE;
        }

        AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();

        if (accountDetails == null) {
            return SaveAction.SAVE_AS;
        }

        // Only the Overwrite button, returned as 0, gives SAVE; any other answer gives CANCEL.
        if (isOwnerOrAdmin(query, folder, accountDetails)) {
            boolean overwrite = ErrorDialogs.askConfirmWithButtons(shell, "Save changes to " + subject,
                    "The current " + subject + " is set as read‒only. The shared folder editor " +
                            "who set the lock and the shared folder managers can choose to overwrite " +
                            "read‒only " + subject.getNoun() + " at any time.\n\n" +
                            "Would you like to overwrite the current " + subject + "?",
                    5, "overwrite_locked_query",
                    new String[]{"Overwrite", IDialogConstants.CANCEL_LABEL},
                    0, 1) == 0;
            return overwrite ? SaveAction.SAVE : SaveAction.CANCEL;
        }

        if (ErrorDialogs.askConfirm(shell, "Save changes to " + subject,
                "This " + subject + " is currently set in read-only mode, " +
                        "and any changes can only be saved as a new " + subject + " until the lock is released by its owner " +
                        "or by a folder admin.\n\nWould you like to save your changes as a new " + subject + "?",
                "Save as")) {
            return SaveAction.SAVE_AS;
        }
        return SaveAction.CANCEL;
    }

    /**
     * Unlike the menu and save paths, the ownership is used as passed, not looked up again; a null
     * ownership counts as unlocked.
     */
    public static boolean canEditQuery(Ownership ownership) {
        if (isUnlocked(ownership)) {
            return true;
        }
        AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
        if (accountDetails == null) {
            return false;
        }
        SharedFolder folder = SharedFolderManager.INSTANCE.getSharedFolder(ownership.getSharedFolderId());
        return isOwnerOrAdmin(ownership, folder, accountDetails);
    }

    /**
     * Owner ids are compared ignoring case; a null folder leaves only the owner check. The query
     * must hold a lock, since getLock() is dereferenced.
     */
    public static boolean isOwnerOrAdmin(Ownership query, SharedFolder folder, AccountDetails accountDetails) {
        return query.getLock().getOwnerId().equalsIgnoreCase(accountDetails.getUserId()) || (folder != null && folder.getRole() == ShareRole.ADMIN);
    }

    public static boolean isUnlocked(Ownership ownership) {
        return isNotInSharedFolder(ownership) || isLockFree(ownership);
    }

    private static boolean isNotInSharedFolder(Ownership query) {
        return query == null || query.getSharedFolderId() == null;
    }

    /**
     * Expects a non-null ownership; isUnlocked guards this by testing isNotInSharedFolder first.
     */
    static boolean isLockFree(Ownership ownership) {
        return ownership.getLock() == null;
    }

    /**
     * Any other node type does nothing, and the consumer is never called.
     */
    public static void promptNewFolder(TreeNode parent, Shell shell, BiConsumer consumer) {
        if (parent instanceof RootNode) {
            RootNode rootNode = (RootNode) parent;
            promptNewFolderFromParent(rootNode, shell, consumer);
        } else if (parent instanceof FolderNode) {
            FolderNode node = (FolderNode) parent;
            promptNewQueryFolder(node, shell, consumer);
        }
    }

    /**
     * Cancel reports (false, null); otherwise the loop below decides what is reported.
     */
    @SuppressWarnings("unchecked")
    public static void promptNewQueryFolder(FolderNode parent, Shell shell, BiConsumer consumer) {
        String title = "Add Query folder";
        String message = "Please enter your query folder name";
        InputDialog dialog =
                new InputDialog(
                        shell,
                        title,
                        message,
                        "New Folder",
                        QueryFolderDialogs.folderNameValidator(),
                        true);
        String folderName = "";
        AtomicBoolean valid = new AtomicBoolean(false);
        AtomicReference<Query> query = new AtomicReference<>();
        // valid is set when the callback got no query, that is after a duplicate name, and
        // together with a blank name keeps the dialog coming back.
        do {
            valid.set(false);
            if (dialog.open() != 0) {
                consumer.accept(false, null); // cancel or close
                return;
            }
            String value = dialog.getValue();
            // nullToEmpty guards a null value; strip removes Unicode whitespace, so "  Reports "
            // becomes "Reports".
            value = Strings.nullToEmpty(value);
            folderName = value.strip();
            if (folderName.isEmpty()) {
                ErrorDialogs.showError(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
            } else {
                UUID rootId;

                // A folder resource is itself the parent; for any other resource the new folder
                // goes beside it, under its parent id.
                if (parent.getResource().getDetails().isFolder()) {
                    rootId = UUID.fromString(parent.getResource().getDetails().getId());
                } else {
                    rootId = UUID.fromString(parent.getResource().getDetails().getParentId());
                }

                // The callback runs before createFolderIfUnique returns, so the loop condition
                // sees its result; a created query is kept only if saving succeeded.
                createFolderIfUnique(rootId, folderName, shell, (status, entity) -> {
                    valid.set(entity == null);
                    query.set(status ? entity : null);
                });
            }
        } while (folderName.isEmpty() || valid.get());

        // The first argument is true whenever a query was built and saved.
        consumer.accept(!valid.get() && query.get() != null, query.get());
    }

    /**
     * Same loop as promptNewQueryFolder, except that the parent id is the local store root or the
     * root of a team folder's sharing.
     */
    @SuppressWarnings("unchecked")
    public static void promptNewFolderFromParent(RootNode rootNode, Shell shell, BiConsumer consumer) {
        String title = "Add Query folder";
        String message = "Please enter your query folder name";
        InputDialog dialog =
                new InputDialog(
                        shell,
                        title,
                        message,
                        "New Folder",
                        QueryFolderDialogs.folderNameValidator(),
                        true);
        String folderName = "";
        AtomicBoolean valid = new AtomicBoolean(false);
        AtomicReference<Query> query = new AtomicReference<>();
        do {
            valid.set(false);
            if (dialog.open() != 0) {
                consumer.accept(false, null);
                return;
            }
            String value = dialog.getValue();
            value = Strings.nullToEmpty(value);
            folderName = value.strip();
            if (folderName.isEmpty()) {
                ErrorDialogs.showError(shell, "Blank Query folder name", BLANK_NAME_MESSAGE);
            } else {
                // Any other RootNode type leaves rootId null, and both the uniqueness check and
                // the new query use that null parent id.
                UUID rootId = null;
                if (rootNode instanceof LocalRootNode) {
                    rootId = QueryStore.localRootId();
                } else if (rootNode instanceof TeamFolderNode) {
                    TeamFolderNode node = (TeamFolderNode) rootNode;
                    rootId = QueryStore.forSharing(node.getSharing()).getRootId();
                }

                createFolderIfUnique(rootId, folderName, shell, (status, entity) -> {
                    valid.set(entity == null);
                    query.set(status ? entity : null);
                });
            }
        } while (folderName.isEmpty() || valid.get());

        // A save that returned false leaves query null, so the consumer gets (false, null) just as
        // on cancel.
        consumer.accept(!valid.get() && query.get() != null, query.get());
    }

    /**
     * Returns null for an acceptable name, otherwise the message to show; for example "   " trims
     * to empty and is rejected as blank.
     */
    public static IInputValidator folderNameValidator() {
        return newText -> {
            String string = newText.trim();
            if (string.isEmpty()) {
                return BLANK_NAME_MESSAGE;
            }
            if (string.length() > MAX_NAME_LENGTH) {
                return formatNameTooLong("folder");
            }
            return null;
        };
    }

    /**
     * For example, "folder" gives "Given folder name exceeds maximum limit of 125 characters".
     */
    public static String formatNameTooLong(String type) {
        return String.format("Given %s name exceeds maximum limit of %d characters", type, MAX_NAME_LENGTH);
    }

    /**
     * Names are compared ignoring case with every entry listed under the parent, so "Reports"
     * clashes with "reports"; a clash shows an error and reports (false, null), otherwise a new
     * Query is saved and reported with the save result.
     */
    private static void createFolderIfUnique(UUID parentId, String folderName, Shell shell, BiConsumer<Boolean, Query> consumer) {
        if (QueryStore.queries.listFor(parentId).stream().anyMatch(e -> e.getDisplayName().equalsIgnoreCase(folderName))) {
            ErrorDialogs.showError(shell,
                    "Duplicate folder name",
                    "Given folder name already exists, please enter a different name for the folder.");
            consumer.accept(false, null);
        } else {
            Query query = new Query(folderName, Instant.now());
            query.setParentId(parentId);
            boolean save = QueryStore.save(query, false);
            consumer.accept(save, query);
        }
    }
}
