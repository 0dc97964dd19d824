/*
 * Keeps one explorer item for each task record, plus an order for those items chosen by the user,
 * all in a single shared instance. Every read goes through listTasks. It first brings the items in
 * line with TaskRecord.all(): items whose records are gone are dropped, and each new record gets a
 * fresh item at the end of the order. The per-folder views filter that order by parent id, and
 * reposition and attach rearrange it. The mutating methods are synchronized on the instance, so
 * the map and the list change together.
 */
package t3.tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

import app.sharing.model.ConnectionType;
import eldanex.gui.AppWindow;
import t3.items.QueryItem;
import t3.sharing.explorer.ShareItem;

/**
 * The tasks of the Tasks tab as explorer items, in the order the user gave them, each keeping its
 * item (and so its id) for as long as the task is listed.
 */
public final class TaskRepository {

    private static final TaskRepository INSTANCE = new TaskRepository();

    /**
     * Keyed by record identity, so a record keeps the same item, and with it the same id, from one
     * call to the next.
     */
    private final Map<TaskRecord, QueryItem> items = new IdentityHashMap<>();
    /**
     * Holds the items of every folder in display order; the order within one folder is this list
     * filtered by parent id.
     */
    private final List<QueryItem> order = new ArrayList<>();

    private TaskRepository() {
    }

    public static TaskRepository getInstance() {
        return INSTANCE;
    }

    /** The tasks under the folder with this id; null for the top. */
    public synchronized List<QueryItem> listTasks(UUID folderId) {
        List<TaskRecord> tasks = TaskRecord.all();
        // Records no longer listed lose their items first, and then those items leave the order,
        // so both collections end up holding the same items.
        items.keySet().retainAll(tasks);
        order.retainAll(items.values());
        for (TaskRecord task : tasks) {
            items.computeIfAbsent(task, t -> {
                QueryItem item = new QueryItem(t);
                order.add(item);
                return item;
            });
        }
        // A null folderId matches the items whose parent id is null, which are the top-level
        // tasks.
        return order.stream().filter(item -> Objects.equals(item.getParentId(), folderId)).toList();
    }

    /** Tasks are not folders, so none has children. */
    public List<QueryItem> findChildren(UUID id) {
        return listTasks(id);
    }

    public synchronized List<QueryItem> getAllTasks() {
        // Called only to bring the items in line with the records; the copy that follows holds the
        // tasks of every folder.
        listTasks(null);
        return new ArrayList<>(order);
    }

    public List<QueryItem> getTasksFor(UUID folderId) {
        return listTasks(folderId);
    }

    /** Moves the item to the position among the tasks of its folder. */
    public synchronized void reposition(QueryItem item, int position) {
        List<QueryItem> siblings = new ArrayList<>(listTasks(item.getParentId()));
        siblings.remove(item);
        order.remove(item);
        // Example: a folder holds A, B and C, and C is moved to position 0. The siblings are then
        // A and B, so C is inserted just before A in the whole order. A position at or past the
        // sibling count appends the item at the end of the order.
        int at = position < siblings.size() ? order.indexOf(siblings.get(Math.min(position, siblings.size() - 1))) : -1;
        order.add(at < 0 ? order.size() : at, item);
    }

    /** Puts the item in the folder at the position. */
    public synchronized void attach(UUID folderId, QueryItem item, int position) {
        // The parent is set first so that reposition looks up the siblings in the new folder.
        item.setParentId(folderId);
        reposition(item, position);
    }

    /** Asks for an account's e-mail and sends the task to it as a Quick Share. */
    public void share(QueryItem item) {
        // The validator returns null to accept the text, so any text containing an @ is accepted.
        InputDialog ask = new InputDialog(AppWindow.getShell(), "Share task", "E-mail of the account to share \""
                + item.getName() + "\" with:", "", text -> text.contains("@") ? null : "Not an e-mail address");
        if (ask.open() != Window.OK) {
            return;
        }
        try {
            ShareItem.INSTANCE.sendQuickShare(ask.getValue(), item.getName(), ConnectionType.TASK, item.getType());
        } catch (IOException | RuntimeException e) {
            MessageDialog.openError(AppWindow.getShell(), "Share task", e.getMessage());
        }
    }
}
