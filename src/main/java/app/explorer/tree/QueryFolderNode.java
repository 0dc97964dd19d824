/*
 * Container of query definitions. When local, collectQueries gathers items from five local stores.
 * Otherwise it takes the registry definitions whose ids belong to the parent team folder's sharing
 * members. refresh builds one node per distinct symbol key, then links each node to the node of
 * its parent key. Only nodes whose parent ends up being this folder become its direct children,
 * and those are refreshed in turn.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmark.store.BookmarkStore;
import t3.eldanex.gui.intellishell.SelectionUtil;
import t3.eldanex.gui.query.ConnectionRegistry;
import t3.eldanex.gui.query.ItemType;
import t3.eldanex.gui.query.LabeledFolderStore;
import t3.eldanex.gui.query.QueryDefinition;
import t3.eldanex.gui.sqltab.SqlBookmarkStore;
import t3.sharing.explorer.SymbolDisplayPart;
import t3.utils.data.ItemStore;
import t3.utils.gui.icons.ButtonKind;

public class QueryFolderNode extends ContainerNode implements Visitable {

    public QueryFolderNode(RootNode root) {
        super(root);
    }

    private List<QueryDefinition> collectQueries() {
        List<QueryDefinition> list = new ArrayList<>();
        if (isLocal()) {
            List<ItemType> all = new ArrayList<>();
            all.addAll(LabeledFolderStore.getInstance().getAll());
            all.addAll(BookmarkStore.getInstance().getAll());
            all.addAll(ItemStore.getInstance().getAll());
            all.addAll(SqlBookmarkStore.getInstance().getAll());
            all.addAll(SelectionUtil.getInstance().getAll());

            // Each store item contributes the definition it wraps, not the item itself.
            all.forEach(itemType -> list.add(itemType.getItem()));
        } else {
            // A shared folder expects its parent to be a TeamFolderNode; any other parent makes
            // this cast fail.
            TeamFolderNode parent = (TeamFolderNode) getParent();
            List<String> uids = parent.getSharing().getMemberIds();
            // A definition is kept only if its id is set and the id's string form is a member id.
            // For example, id 42 is kept when the member ids contain "42".
            ConnectionRegistry.getAll().stream()
                    .filter(def -> def.getId() != null)
                    .filter(def -> uids.contains(def.getId().toString()))
                    .forEach(list::add);
        }
        return list;
    }

    @Override
    public void refresh() {
        // Definitions are keyed by symbol key. A later definition with the same key replaces the
        // earlier value but keeps the earlier insertion position: two definitions keyed "a" leave
        // one node, built from the second.
        Map<String, SymbolDisplayPart> symbolCache = new LinkedHashMap<>();
        collectQueries().forEach(def -> symbolCache.put(def.getSymbol().getKey(), def));
        cachedChildren.clear();
        symbolCache.values().forEach(found -> {
            // Nodes are created without a parent first, so the linking pass below can find a
            // parent node that appears later in the list.
            ResourceNode node = found.createNode(null);
            cachedChildren.put(found, node);
        });
        cachedChildren.forEach((part, node) -> {
            String parentKey = part.getSymbol().getParentKey();
            // When the parent key names no collected definition, the lookup is given null; this
            // folder is passed as the alternative parent.
            TreeNode parentNode = cachedChildren.get(symbolCache.get(parentKey));
            node.setParentPreferring(parentNode, this);
        });
        // Direct children are rebuilt from scratch on each refresh, so nodes nested under another
        // node never appear at this level.
        children.clear();
        synchronized (cachedChildren) {
            cachedChildren.entrySet().stream()
                    .filter(e -> e.getValue().getParent() == this)
                    .forEach(entry -> children.put(entry.getKey(), entry.getValue()));
        }
        children.values().forEach(TreeNode::refresh);
    }

    @Override
    public String getName() {
        // Counts only definitions whose symbol is not a folder. For example, three queries and one
        // folder give "My queries (3)" locally or "Shared queries (3)" otherwise.
        synchronized (cachedChildren) { // do use cached children
            return (isLocal() ? "My" : "Shared") + " queries (" +
                    cachedChildren.keySet().stream().filter(part -> !part.getSymbol().isFolder())
                            .count() + ")";
        }
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.FolderBookmarks;
    }

    @Override
    public boolean acceptsChild(TreeNode child) {
        // Only FolderNode instances may be placed under this container.
        return child instanceof FolderNode;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
