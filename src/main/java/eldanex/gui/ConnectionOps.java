/*
 * Chains calls to the asynchronous FunctionStore, each step running in the callback of the one
 * before. rename is load, then save, then delete; remove is a single delete. Every outcome is
 * passed to the caller's done or failed on the display thread through DisplayUtils. The only call
 * made from the store's thread is confirmReplace(), which blocks that thread until the user
 * answers on the display thread.
 */
package eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;

import t3.utils.connman.Connection;
import t3.utils.db.scripts.FunctionStore;
import t3.utils.swt.DisplayUtils;

/**
 * Renames and removes the stored JavaScript functions of a database. The store works in the
 * background; the callbacks given here run on the display thread.
 */
public class ConnectionOps {

    private final FunctionStore functions;

    ConnectionOps(FunctionStore functions) {
        this.functions = functions;
    }

    /**
     * Saves the function's code under the new name, asking (under the title given) before it
     * replaces a function of that name, then removes the old one. done receives false when the
     * user would not replace it, and nothing was changed.
     */
    public void renameFunction(Connection connection, String database, String oldName, String newName, String title,
            Consumer<Boolean> done, Consumer<Exception> failed) {
        // Wraps failed, so that every failure below reaches the display thread.
        Consumer<Throwable> failure = failure(failed);
        // Renaming to the same name changes nothing and reports false at once, on the calling
        // thread.
        if (oldName.equals(newName)) {
            done.accept(false);
            return;
        }
        functions.loadFunctions(connection, database, List.of(oldName), codes -> {
            String code = codes.get(oldName);
            // The function vanished between listing and loading, so no save is attempted.
            if (code == null) {
                failure.accept(new IllegalStateException("Function \"" + oldName + "\" no longer exists."));
                return;
            }
            // The question runs only when the store is about to replace a function. Answering no
            // gives saved false, and the old function stays.
            functions.saveFunction(connection, database, newName, code, () -> confirmReplace(title, newName), saved -> {
                if (saved) {
                    // The old function is deleted only after the new save succeeded, so the code
                    // always exists under at least one name. If the delete fails, both names
                    // remain and failed is called.
                    functions.deleteFunction(connection, database, oldName,
                            () -> DisplayUtils.asyncExec(AppWindow.getShell(), () -> done.accept(true)), failure);
                } else {
                    DisplayUtils.asyncExec(AppWindow.getShell(), () -> done.accept(false));
                }
            }, failure);
        }, failure);
    }

    /** Removes the functions; done runs once they are gone. */
    public void removeFunctions(Connection connection, String database, List<String> names, Runnable done,
            Consumer<Exception> failed) {
        // done is moved to the display thread, as the store calls it from its own thread.
        functions.deleteFunctions(connection, database, names, () -> DisplayUtils.asyncExec(done), failure(failed));
    }

    /** Asked from the store's thread, so the question is put on the display thread. */
    private static boolean confirmReplace(String title, String name) {
        boolean[] replace = new boolean[1];
        // syncExec blocks the store's thread until the user answers, because the save needs the
        // answer before it can go on.
        DisplayUtils.syncExec(() -> replace[0] = MessageDialog.openQuestion(AppWindow.getShell(), title,
                "A function named \"" + name + "\" already exists. Replace it?"));
        return replace[0];
    }

    private static Consumer<Throwable> failure(Consumer<Exception> failed) {
        // A Throwable that is not an Exception, such as an Error, is wrapped in a RuntimeException
        // so that failed can take it.
        return e -> DisplayUtils.asyncExec(AppWindow.getShell(), () -> failed.accept(e instanceof Exception ex ? ex : new RuntimeException(e)));
    }
}
