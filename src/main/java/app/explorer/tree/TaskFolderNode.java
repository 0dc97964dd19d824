/*
 * Lists the task query items of one root node; refresh reloads them from the task repository only
 * when the folder is owned by the current user, otherwise it stays empty. The children are
 * QueryItemNodes in load order, and the name shows their count.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.items.QueryItem;
import t3.tasks.TaskRepository;
import t3.utils.gui.icons.ButtonKind;

public class TaskFolderNode extends ContainerNode implements Visitable {
    /**
     * Keyed by QueryItem in load order; an equal item loaded twice keeps a single node.
     */
    protected final Map tasks = new LinkedHashMap<>();

    public TaskFolderNode(RootNode parent) {
        super(parent);
    }

    private List<QueryItem> loadTasks() {
        if (isOwnedByMe()) {
            return TaskRepository.getInstance().listTasks(null);
        } else return Collections.emptyList();
    }

    @Override
    public void refresh() {
        tasks.clear();
        loadTasks().forEach(t -> tasks.put(t, new QueryItemNode(t, this)));
    }

    @Override
    public String getName() {
        // Counts nodes as of the last refresh, e.g. an owned folder with three tasks is named "My
        // tasks (3)".
        return (isOwnedByMe() ? "My" : "Shared") + " tasks (" + tasks.size() + ")";
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.FolderTasks;
    }

    @Override
    public Collection getChildren() {
        return tasks.values();
    }

    @Override
    public boolean acceptsChild(TreeNode node) {
        return node instanceof QueryItemNode;
    }

    // visitor

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
