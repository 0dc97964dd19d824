/*
 * Builds its children from the store on every refresh, using two maps. cachedChildren holds a node
 * for every listed resource, while children holds only the nodes placed directly under this
 * folder. The ids give a lookup from parent id to part, so each node is parented to its listed
 * parent's node or else to this folder.
 */
package app.explorer.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.sharing.explorer.SymbolDisplayPart;
import t3.sharing.repository.ResourceRepository;

/**
 * A folder of stored resources of one kind (connections, SQL connections) under a root, listed
 * from the store named by its folder key; resources inside a folder resource hang under that one.
 */
public abstract class LabeledFolderNode extends ContainerNode {

    private final String folderKey;

    protected LabeledFolderNode(RootNode root, String folderKey) {
        super(root);
        this.folderKey = folderKey;
    }

    @Override
    public void refresh() {
        Map<String, SymbolDisplayPart> byId = new LinkedHashMap<>();
        ResourceRepository.INSTANCE.list(folderKey, (RootNode) getParent())
                .forEach(part -> byId.put(part.getDetails().getId(), part));
        cachedChildren.clear();
        // createNode(null) makes each node without a parent. Parents are assigned in the next
        // step, once all nodes exist, because a child may be listed before its parent.
        byId.values().forEach(part -> cachedChildren.put(part, part.createNode(null)));
        // a resource whose parent is listed here hangs under that one, every other under this folder
        cachedChildren.forEach((part, node) -> node.setParentPreferring(
                cachedChildren.get(byId.get(part.getDetails().getParentId())), this));
        children.clear();
        // getCount takes the same lock, so a count does not run while this copy is being made.
        synchronized (cachedChildren) {
            cachedChildren.forEach((part, node) -> {
                if (node.getParent() == this) {
                    children.put(part, node);
                }
            });
        }
        children.values().forEach(TreeNode::refresh);
    }

    /** How many of the listed resources are not folders. */
    public long getCount() {
        synchronized (cachedChildren) {
            // Folder resources are left out, so the count covers leaf resources only, including
            // nested ones, since the cache holds every listed resource.
            return cachedChildren.keySet().stream().filter(part -> !part.getDetails().isFolder()).count();
        }
    }
}
