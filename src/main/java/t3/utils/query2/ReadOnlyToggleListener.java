/*
 * Toggles the read-only lock on a shared query when its menu item is selected: a query without a
 * lock is locked once the user confirms, and a locked one is unlocked at once. The lock service
 * call runs off the UI thread. Success or failure is then shown as a toast, back on the UI thread
 * of the given shell.
 */
package t3.utils.query2;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.sharing.model.Ownership;
import t3.model.remote.LockService;
import t3.utils.QueryTarget;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.notification.NotificationLevel;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.swt.DisplayUtils;

class ReadOnlyToggleListener extends SelectionAdapter {
    final Ownership query;
    final Shell shell;
    final QueryTarget subject;

    ReadOnlyToggleListener(Ownership query, Shell shell, QueryTarget subject) {
        this.query = query;
        this.shell = shell;
        this.subject = subject;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // createReadOnlyMenuItem passes null when the resource lookup finds nothing, so selection
        // is then a no-op.
        if (query == null) {
            return;
        }
        if (QueryFolderDialogs.isLockFree(query)) {
            // Only the first button, returned as 0, counts as a yes; cancel or close returns below
            // without locking.
            boolean lock = ErrorDialogs.askConfirmWithButtons(shell, "Save " + subject + " as read-only",
                    subject.getTitle() + " set as read-only can only be edited by you and by the managers " +
                            "of your team folder. You can remove the read-only state at any time through the Query Manager or " +
                            "through the Save " + subject + " menu.\n\nWould you like to continue?",
                    5, "set_query_readonly",
                    new String[]{"Set as read-only", IDialogConstants.CANCEL_LABEL},
                    0, 1) == 0;
            if (!lock) {
                return;
            }
            // supplyAsync runs the remote lock call on a background thread, so the display thread
            // is not blocked; its boolean tells whether the lock succeeded.
            CompletableFuture<Boolean> future = CompletableFuture
                    .supplyAsync(() -> LockService.lock(query.getSharedFolderId(), query.getId().toString()));
            // thenAccept may run off the display thread, so the toasts go through runInUi.
            future.thenAccept(ok -> DisplayUtils.runInUi(shell, () -> {
                if (ok) {
                    NotificationManager.INSTANCE.showToast(shell, NotificationLevel.SUCCESS,
                            "Your " + subject + " was set as read-only. Until unlocked, only you and the Shared Folder managers can edit it.");
                } else {
                    NotificationManager.INSTANCE.showToast(shell, NotificationLevel.ERROR,
                            "An error occurred while attempting to lock your " + subject + ". Please contact support if this keeps happening.");
                }
            }));
        } else {
            // Unlocking asks no confirmation here; createReadOnlyMenuItem already disables the
            // item for anyone who is neither the lock owner nor a folder admin.
            CompletableFuture<Boolean> future2 = CompletableFuture
                    .supplyAsync(() -> LockService.unlock(query.getSharedFolderId(), query.getId().toString()));
            future2.thenAccept(ok -> DisplayUtils.runInUi(shell, () -> {
                if (ok) {
                    NotificationManager.INSTANCE.showToast(shell, NotificationLevel.SUCCESS,
                            "The read-only lock for your " + subject + " has been removed. It can now be edited by all Shared Folder editors again.");
                } else {
                    NotificationManager.INSTANCE.showToast(shell, NotificationLevel.ERROR,
                            "An error occurred while attempting to unlock your " + subject + ". Please contact support if this keeps happening.");
                }
            }));
        }
    }
}
