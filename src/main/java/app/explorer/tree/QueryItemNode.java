/*
 * Node for a QueryItem, taking its name and icon from the item. For a folder item, getChildren
 * queries TaskRepository by the item's id on every call and wraps each result in a new node with
 * this node as parent. Equality uses the item and the parent, so the nodes rebuilt on each call
 * compare equal to earlier ones.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.items.QueryItem;
import t3.tasks.TaskRepository;
import t3.utils.gui.icons.ButtonKind;

public class QueryItemNode extends TreeNode implements Visitable {
    private final QueryItem item;

    public QueryItemNode(QueryItem item, TreeNode parent) {
        super(parent);
        this.item = item;
    }

    public String getKey() {
        return getItem().getKey();
    }

    public QueryItem getItem() {
        return item;
    }

    @Override
    public void refresh() {
        // intentionally do nothing
    }

    @Override
    public String getName() {
        return item.getName();
    }

    @Override
    public ButtonKind getIcon() {
        return item.getIcon();
    }

    @Override
    public Collection getChildren() {
        if (item.isFolder()) {
            // The result is a new list of new nodes on each call; nothing is cached between calls.
            return TaskRepository.getInstance()
                    .findChildren(item.getId())
                    .stream()
                    .map(child -> new QueryItemNode(child, QueryItemNode.this))
                    .toList();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueryItemNode)) return false;
        QueryItemNode that = (QueryItemNode) o;

        // Two nodes with the same item under different parents are different nodes.
        return Objects.equals(item, that.item) && getParent().equals(that.getParent());
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal nodes hash alike in sets and maps.
        return Objects.hash(item, getParent());
    }

    @Override
    public boolean isFolder() {
        return this.item.isFolder();
    }

    @Override
    public boolean hasChildren() {
        // This runs the full repository lookup, so each call costs as much as getChildren.
        return !this.getChildren().isEmpty();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
