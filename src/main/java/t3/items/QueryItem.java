/*
 * Presents a task record as a shareable, non-folder explorer item of connection type TASK. The
 * name is copied from the task once and afterwards lives only in the item, so renaming the item
 * leaves the task unchanged. A null task gives an empty name and the type "Task".
 */
package t3.items;

import app.sharing.model.ConnectionType;
import app.sharing.model.ShareableItem;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;

/**
 * A task of the Tasks tab as the explorer shows it: a shareable item named after the task.
 */
public class QueryItem extends ShareableItem {

    private final TaskRecord task;
    private String name;

    public QueryItem(TaskRecord task) {
        this.task = task;
        this.name = task == null ? "" : task.getName();
    }

    public TaskRecord getTask() {
        return task;
    }

    public java.util.UUID getId() {
        return getInstanceId();
    }

    public String getKey() {
        return getInstanceId().toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.TASK;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public ShareableItem newInstance() {
        // The copy takes the task's own name again, not a name set on this item.
        return new QueryItem(task);
    }

    @Override
    public String getType() {
        return task == null ? "Task" : task.getKind();
    }

    /** Shares the task through the task store. */
    public void share(TaskRepository tasks) {
        tasks.share(this);
    }
}
