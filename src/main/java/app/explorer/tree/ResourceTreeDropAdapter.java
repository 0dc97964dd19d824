/*
 * Handles drops in a JFace tree of shared resources and turns each drop into a move, copy or
 * reorder in the matching backing store. While the user hovers, determineTarget fixes the target
 * node and a DropLocation, and validateDrop checks every selected node against that target,
 * recording pendingLinks and excludedItems. performDrop parses the transfer string into UUIDs,
 * lets PasteDialog fill the id and name mappings, and dispatches on the target's type. Connection
 * drops go through moveWithConnection and a ResourceStore, bookmark and query-folder drops through
 * moveBookmarkItems and ShareItemHelper, and task drops through moveLinkedItem and TaskRepository.
 * These routines depend on the fields written during hovering and in the dialog, so performDrop
 * must follow validateDrop for the same gesture.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.a.DataTreeProvider;
import t3.eldanex.gui.a.ItemProvider;
import t3.eldanex.gui.f.ItemCopy;
import t3.eldanex.gui.f.OwnershipCopy;
import t3.eldanex.gui.f.ShareItemHelper;
import t3.items.QueryItem;
import t3.tasks.TaskRepository;
import app.sharing.model.ConnectionType;
import app.sharing.model.Ownership;
import app.sharing.model.ShareableItem;
import app.sharing.model.SharedFolder;
import app.sharing.model.ResourcePositioner;
import t3.m.c.PasteDialog;
import t3.m.c.Resource;
import t3.utils.FeatureFlags;
import t3.utils.swt.DisplayUtils;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.ProxySource;
import t3.utils.connman.ResourceStore;
import t3.utils.connman.SqlConnectionRegistry;
import t3.utils.connman.TreeStateProvider;

/**
 * Drop adapter for the tree viewer in the target view. It keeps per-drag state in fields that
 * later hooks read, so the fields are only meaningful within one drag gesture.
 */
class ResourceTreeDropAdapter
extends ViewerDropAdapter {
    /**
     * Same view as owner; every tree access and refresh in this class goes through it.
     */
    private final ShareTreeView view;
    /**
     * Pairs of (existing sibling already in the target container, dragged node) that show the same
     * item, rebuilt on each validateDrop and handed to PasteDialog; the move routines use them to
     * retarget copies.
     */
    private final List<Pair<ResourceNode, ResourceNode>> pendingLinks = new ArrayList<Pair<ResourceNode, ResourceNode>>();
    /**
     * Node the drop resolves to, possibly redirected from a root to one of its category nodes by
     * determineTarget.
     */
    private Object dropTarget = null;
    /**
     * Where the drop lands relative to dropTarget; determineTarget forces ON for roots and
     * containers.
     */
    private DropLocation dropLocation;
    /**
     * Filled from PasteDialog on each drop; its values are parsed as UUID strings and keys are
     * looked up with an item's id text.
     */
    private Map<String, String> idMapping;
    /**
     * Replacement names from PasteDialog keyed by id text, applied only to accessible copies.
     */
    private Map<String, String> nameMapping;
    /**
     * Nodes on a selected node's ancestor chain whose immediate parent is also selected; their ids
     * are dropped from moves and they record no pending link.
     */
    private Set<Object> excludedItems = new HashSet<Object>();
    /**
     * When true for a move, the dragged items already live in the destination container, so only
     * their order is changed; cleared by resetState and set by the move routines.
     */
    private boolean hasChildMatch = false;
    /**
     * Set by validateDrop when any dragged node comes from a different root than the resolved
     * target.
     */
    private boolean positionChanged = false;
    private boolean dragAborted = false;
    final ShareTreeView owner;
    final ShareTreeView source;

    /**
     * The viewer goes to ViewerDropAdapter; owner and source keep the target and originating views
     * apart.
     */
    ResourceTreeDropAdapter(ShareTreeView sourceView, Viewer treeViewer, ShareTreeView targetView) {
        super(treeViewer);
        this.source = sourceView;
        this.owner = targetView;
        this.view = this.owner;
    }

    @Override
    protected Object determineTarget(DropTargetEvent event) {
        RootNode resolvedRoot;
        // dropTarget must be set before determineDropLocation runs, because that method reads it
        // to test whether the node is expanded.
        this.dropTarget = super.determineTarget(event);
        this.dropLocation = this.determineDropLocation(event);
        List<Object> selectedItems = this.view.treeViewer.getStructuredSelection().toList();
        if (this.dropTarget instanceof RootNode) {
            RootNode rootNode = (RootNode)this.dropTarget;
            resolvedRoot = rootNode;
            if (this.dropLocation == DropLocation.BEFORE) {
                // Scans the top-level items in display order and stops at the hovered root, so
                // resolvedRoot ends as the root immediately above it.
                for (TreeItem treeItem : this.view.treeViewer.getTree().getItems()) {
                    Object treeData = treeItem.getData();
                    if (!(treeData instanceof RootNode)) continue;
                    RootNode currentRoot = (RootNode)treeData;
                    if (Objects.equals(currentRoot, rootNode)) break;
                    resolvedRoot = currentRoot;
                }
            }
            // Only a selection made entirely of one kind redirects the target; a mixed selection
            // leaves dropTarget as the RootNode.
            if (selectedItems.stream().allMatch(item -> item instanceof ShortcutNode)) {
                this.dropTarget = resolvedRoot.getMongoNode();
            } else if (selectedItems.stream().allMatch(item -> item instanceof SqlConnectionItem)) {
                this.dropTarget = resolvedRoot.getSqlNode();
            } else if (selectedItems.stream().allMatch(item -> item instanceof FolderNode)) {
                this.dropTarget = resolvedRoot.getBookmarkNode();
            } else if (selectedItems.stream().allMatch(item -> item instanceof QueryItemNode)) {
                this.dropTarget = resolvedRoot.getTaskNode();
            }
            this.dropLocation = DropLocation.ON;
        } else if (this.dropTarget instanceof ContainerNode) {
            ContainerNode containerNode = (ContainerNode)this.dropTarget;
            this.dropLocation = DropLocation.ON;
        }
        return this.dropTarget;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Cleared at the start of each drag so state from an earlier gesture does not carry over.
        this.dragAborted = false;
        super.dragEnter(event);
        this.onDragEvent(event);
    }

    @Override
    public void dragOperationChanged(DropTargetEvent event) {
        super.dragOperationChanged(event);
        this.onDragEvent(event);
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        super.dragOver(event);
    }

    /**
     * Aborts with false when no target, no location or no string payload is present, or when the
     * payload holds no ids for this view. Otherwise opens PasteDialog, stores its mappings and
     * runs the routine for the target's type. Its result goes to DropValidator.applyDrop together
     * with the copy flag. The finally block refreshes the tree even when a routine throws.
     */
    public boolean performDrop(Object data) {
        if (this.dropTarget == null || !(data instanceof String) || this.dropLocation == null) {
            return false;
        }
        // Copied into a mutable list because PasteDialog receives the same list and the emptiness
        // test runs again after the dialog closes.
        List droppedIds = new ArrayList<UUID>(this.parseDroppedIds(data.toString()));
        if (droppedIds.isEmpty()) {
            return false;
        }
        PasteDialog pasteDialog = new PasteDialog(this.view.treeViewer.getTree().getShell(), droppedIds, this.pendingLinks);
        // A dialog result of 1 ends the drop without changes, and so does a list the dialog has
        // emptied.
        if (pasteDialog.open() == 1 || droppedIds.isEmpty()) {
            return false;
        }
        this.idMapping = pasteDialog.getIdMapping();
        this.nameMapping = pasteDialog.getNameMapping();
        boolean dropSucceeded = false;
        try {
            // Nodes that stand for single resources, and task items, go through dropOnTaskTarget;
            // container nodes go through dropOnSettingsTarget; any other target leaves
            // dropSucceeded false.
            if (this.dropTarget instanceof ResourceNode || this.dropTarget instanceof QueryItemNode) {
                dropSucceeded = this.dropOnTaskTarget(droppedIds);
            } else if (this.dropTarget instanceof ContainerNode) {
                dropSucceeded = this.dropOnSettingsTarget(droppedIds);
            }
            return DropValidator.applyDrop(this.view, dropSucceeded, this.dropTarget, this.isCopyOperation());
        }
        finally {
            // Refresh is limited to when DisplayUtils reports it is needed, so a successful drop
            // does not redraw the whole tree twice.
            if (DisplayUtils.needsRefresh(this.view.treeViewer.getTree())) {
                this.view.treeViewer.refresh();
            }
        }
    }

    /**
     * Accepts only when the target lies under an editable team folder and every selected node is a
     * TreeNode that passes DropValidator. The target must also not carry a moved node's id
     * anywhere on its own ancestor chain, which stops a node from being dropped into itself or its
     * descendants. Along the way it rebuilds pendingLinks, excludedItems and positionChanged,
     * which the later drop reads.
     */
    public boolean validateDrop(Object targetNode, int operation, TransferData transferType) {
        RootNode teamRoot;
        this.resetState();
        this.pendingLinks.clear();
        this.positionChanged = false;
        if (!(targetNode instanceof TreeNode)) {
            return false;
        }
        TreeNode treeNode = (TreeNode)targetNode;
        if ((teamRoot = treeNode.findTeamFolder()) == null || !teamRoot.isEditable()) {
            return false;
        }
        // Computed before the loop because each iteration tests membership to decide whether to
        // record a link.
        this.excludedItems = this.collectDescendantSet(this.view.treeViewer.getStructuredSelection().toList());
        for (Object selectedItem : this.view.treeViewer.getStructuredSelection().toList()) {
            if (!(selectedItem instanceof TreeNode)) {
                return false;
            }
            ResourceNode linkedNode;
            TreeNode moveTreeNode = (TreeNode)selectedItem;
            String moveItemId = this.view.getItemKey(moveTreeNode);
            if (!DropValidator.validate(treeNode, moveTreeNode, moveItemId)) {
                return false;
            }
            // A drop onto the dragged node itself is allowed here; only a different target whose
            // chain contains the id is refused.
            if (!Objects.equals(treeNode, moveTreeNode) && this.containsItemId(treeNode, moveItemId)) {
                return false;
            }
            // Dropping ON a folder or as its first child lands inside that folder; every other
            // case lands beside the target in its parent.
            TreeNode resolvedTarget = (this.dropLocation == DropLocation.ON || this.dropLocation == DropLocation.AS_FIRST_CHILD) && treeNode.isFolder() ? treeNode : treeNode.getParent();
            TreeNode linkSource = this.findSiblingMatch(resolvedTarget, moveTreeNode);
            // A same-item sibling already in the destination is paired with the dragged node,
            // unless the dragged node travels inside a selected ancestor.
            if (!this.excludedItems.contains(moveTreeNode) && linkSource instanceof ResourceNode) {
                linkedNode = (ResourceNode)linkSource;
                ResourceNode existingNode = (ResourceNode)moveTreeNode;
                this.pendingLinks.add((Pair<ResourceNode, ResourceNode>)Pair.create((ResourceNode)linkedNode, (ResourceNode)existingNode));
            }
            // Task items may move only when shareable tasks are enabled or the destination is
            // owned by the current user; otherwise the whole drop is refused.
            if (FeatureFlags.SHAREABLE_TASKS.isEnabled() || !(moveTreeNode instanceof QueryItemNode) || resolvedTarget.isOwnedByMe()) {
                if (moveTreeNode.getRoot().equals(resolvedTarget.getRoot())) continue;
                this.positionChanged = true;
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * positionChanged is not reset here; validateDrop clears it itself.
     */
    private void resetState() {
        this.pendingLinks.clear();
        this.excludedItems.clear();
        this.hasChildMatch = false;
    }

    private void onDragEvent(DropTargetEvent event) {
    }

    /**
     * 1 is SWT's DND.DROP_COPY; every other operation is handled as a move.
     */
    private boolean isCopyOperation() {
        return this.getCurrentOperation() == 1;
    }

    /**
     * Chooses the store from the target's node type. Shortcut nodes use the Mongo registry, SQL
     * items the SQL registry, folders with an Ownership resource the bookmark path, and task items
     * the task repository. A FolderNode whose resource is not an Ownership falls through and
     * returns false.
     */
    private boolean dropOnTaskTarget(List<UUID> droppedIds) {
        if (this.dropTarget instanceof ShortcutNode) {
            ShortcutNode shortcutNode = (ShortcutNode)this.dropTarget;
            // UUID.fromString throws if the node's resource id is not a UUID, which ends the drop
            // through performDrop's finally.
            UUID shortcutId = UUID.fromString(shortcutNode.getResourceId());
            return this.moveWithDefaultConnection(shortcutNode, shortcutId, droppedIds, this.dropLocation);
        }
        if (this.dropTarget instanceof SqlConnectionItem) {
            SqlConnectionItem connectionItem = (SqlConnectionItem)this.dropTarget;
            UUID connectionId = UUID.fromString(connectionItem.getResourceId());
            return this.moveWithSqlConnection(connectionItem, connectionId, droppedIds, this.dropLocation);
        }
        if (this.dropTarget instanceof FolderNode) {
            FolderNode folderNode = (FolderNode)this.dropTarget;
            Resource resource = folderNode.getResource();
            if (resource instanceof Ownership) {
                return this.moveBookmarkItems(folderNode, (Ownership)resource, droppedIds, this.dropLocation);
            }
        }
        if (this.dropTarget instanceof QueryItemNode) {
            QueryItemNode queryNode = (QueryItemNode)this.dropTarget;
            return this.moveLinkedItem(queryNode, droppedIds, this.dropLocation);
        }
        return false;
    }

    /**
     * Container targets route by container type; task folders always report false.
     */
    private boolean dropOnSettingsTarget(List<UUID> droppedIds) {
        if (this.dropTarget instanceof ConnectionsFolder) {
            ConnectionsFolder connectionsFolder = (ConnectionsFolder)this.dropTarget;
            return this.moveNodeItem(connectionsFolder, droppedIds, this.dropLocation);
        }
        if (this.dropTarget instanceof SqlConnectionsFolder) {
            SqlConnectionsFolder sqlFolder = (SqlConnectionsFolder)this.dropTarget;
            return this.moveSqlNodeItem(sqlFolder, droppedIds, this.dropLocation);
        }
        if (this.dropTarget instanceof QueryFolderNode) {
            QueryFolderNode queryFolder = (QueryFolderNode)this.dropTarget;
            return this.moveSettingsItem(queryFolder, droppedIds, this.dropLocation);
        }
        if (this.dropTarget instanceof TaskFolderNode) {
            TaskFolderNode taskFolder = (TaskFolderNode)this.dropTarget;
            return this.moveUnsupportedItem(taskFolder, droppedIds, this.dropLocation);
        }
        return false;
    }

    /**
     * Expects the form prefix_id_id...; for example "P_a_b" with view prefix "P" yields the UUIDs
     * a and b. A different prefix or a bare prefix yields an empty list, which makes performDrop
     * return false. A segment that is not a UUID makes UUID.fromString throw.
     */
    private List<UUID> parseDroppedIds(String transferData) {
        String[] segments = transferData.split("_");
        if (segments.length > 1 && segments[0].equals(this.view.prefix)) {
            return Arrays.asList(segments).subList(1, segments.length).stream().map(UUID::fromString).toList();
        }
        return Collections.emptyList();
    }

    /**
     * Maps ViewerDropAdapter's location codes, where 1 is before and 2 is after. After an expanded
     * node the next row is its first child, so that case becomes AS_FIRST_CHILD. Every other code,
     * including on and none, becomes ON.
     */
    private DropLocation determineDropLocation(DropTargetEvent event) {
        int location = this.determineLocation(event);
        if (location == 1) {
            return DropLocation.BEFORE;
        }
        if (location == 2) {
            if (this.view.treeViewer.isExpandable(this.dropTarget) && this.view.treeViewer.getExpandedState(this.dropTarget)) {
                return DropLocation.AS_FIRST_CHILD;
            }
            return DropLocation.AFTER;
        }
        return DropLocation.ON;
    }

    /**
     * Returns a new list, leaving the caller's list untouched, with the ids of excluded resource
     * nodes removed; those items move with their selected ancestor rather than on their own.
     */
    private List<UUID> excludeSelfDescendants(List<UUID> movedIds) {
        ArrayList<UUID> filteredIds = new ArrayList<UUID>(movedIds);
        if (this.excludedItems.isEmpty()) {
            return filteredIds;
        }
        new HashSet<Object>(this.excludedItems).forEach(item -> {
            if (item instanceof ResourceNode) {
                ResourceNode resourceNode = (ResourceNode)item;
                filteredIds.remove(UUID.fromString(resourceNode.getResourceId()));
            }
        });
        return filteredIds;
    }

    /**
     * Moves or copies connection resources within one ResourceStore. When the dragged items
     * already sit in the destination and the operation is a move, it only reorders them. Otherwise
     * it copies their proxies, applies the dialog's renames and link redirections, validates, and
     * calls applyMove with a per-copy destination map. It then positions the results, commits
     * ownership changes and restores tree expansion. Returns true only when applyMove's callback
     * reported success.
     */
    private boolean moveWithConnection(TreeNode targetNode, UUID requestedTargetId, List<UUID> movedIds, DropLocation dropLocation, ResourceStore resourceStore, ConnectionType connectionType) {
        List<UUID> filteredIds = this.excludeSelfDescendants(movedIds);
        // Index of all resources in the store by id; Collectors.toMap throws IllegalStateException
        // if two resources share an id.
        Map<UUID, Ownership> ownershipMap = (Map)resourceStore.getDataModel().getResources().stream().collect(Collectors.toMap(Resource::getId, Function.identity()));
        Ownership targetOwnership = (Ownership)ownershipMap.get(requestedTargetId);
        UUID resolvedTargetId = this.resolveTargetId(targetOwnership, dropLocation);
        HashSet<String> currentlyExpanded = new HashSet<String>();
        // No-op by default, so callers can always invoke it even when the content provider keeps
        // no expansion state.
        Consumer<Set<String>> restoreExpansion = ids -> {};
        IContentProvider provider = this.view.treeViewer.getContentProvider();
        if (provider instanceof TreeStateProvider) {
            TreeStateProvider treeStateProvider = (TreeStateProvider)provider;
            currentlyExpanded = new HashSet<String>(treeStateProvider.getExpandedIds());
            // Redraw is suspended while expansion is restored so the tree does not repaint node by
            // node.
            restoreExpansion = expandedIds -> {
                this.view.treeViewer.getTree().setRedraw(false);
                treeStateProvider.restoreExpansion(expandedIds);
                this.view.treeViewer.getTree().setRedraw(true);
            };
        }
        // A resolved id that differs from the requested one means the drop lands beside the
        // target, so its parent's children are examined instead.
        TreeNode contextNode = Objects.equals(resolvedTargetId, requestedTargetId) ? targetNode : targetNode.getParent();
        // Only computed when validateDrop or an earlier step has not already set the flag; a
        // ConnectionItem child whose id is being moved means the items are already in this
        // container.
        if (!this.hasChildMatch && !contextNode.getChildren().isEmpty()) {
            this.hasChildMatch = contextNode.getChildren().stream().anyMatch(child -> child instanceof ConnectionItem && filteredIds.contains(UUID.fromString(((ConnectionItem)child).getResourceId())));
        }
        List movedOwnerships = filteredIds.stream().map(ownershipMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        if (this.hasChildMatch && !this.isCopyOperation()) {
            boolean moved = this.placeCollection(targetNode, targetOwnership, movedOwnerships, dropLocation, connectionType);
            restoreExpansion.accept((Set<String>)currentlyExpanded);
            return moved;
        }
        // Proxies of the existing resources named by the dialog's id mapping;
        // DropValidator.checkMove weighs them against the copies.
        List<ProxySource> mappedTargets = this.idMapping.values().stream().map(UUID::fromString).map(ownershipMap::get).filter(Objects::nonNull).map(Ownership::getProxy).map(item -> (ProxySource)item).toList();
        List<ProxySource> copiedProxies = filteredIds.stream().map(ownershipMap::get).filter(Objects::nonNull).map(Ownership::getProxy).filter(Objects::nonNull).map(item -> (ProxySource)item.copy()).toList();
        HashMap pendingTargetsByChild = new HashMap();
        ArrayList extractedChildren = new ArrayList();
        HashMap parentOverrides = new HashMap();
        copiedProxies.forEach(copy -> {
            // Renames apply only to accessible copies.
            if (this.nameMapping.containsKey(copy.getId()) && copy.isAccessible()) {
                copy.setName((String)this.nameMapping.get(copy.getId()));
            }
            // Without an id mapping no link redirections apply, so only the rename above is done.
            if (this.idMapping.isEmpty()) {
                return;
            }
            this.pendingLinks.forEach(link -> {
                // A link applies when its existing sibling's id is one of the mapping's values and
                // the copy's parent is the dragged node of that link.
                if (!this.idMapping.containsValue(((ResourceNode)link.getFirst()).getResourceId()) || !((ResourceNode)link.getSecond()).getResourceId().equals(copy.getParentIdText())) {
                    return;
                }
                if (copy.isFolder()) {
                    List subtree = resourceStore.getDataModel().listSubtree(copy, false);
                    // Every entry of the folder's subtree, non-folders first then folders, is
                    // redirected to the existing sibling; the folder copy itself is set aside in
                    // extractedChildren.
                    new ArrayList<ProxySource>(subtree).stream().filter(Predicate.not(ProxySource::isFolder)).toList().forEach(item -> pendingTargetsByChild.put((ProxySource)item, UUID.fromString(((ResourceNode)link.getFirst()).getResourceId())));
                    new ArrayList<ProxySource>(subtree).stream().filter(ProxySource::isFolder).toList().forEach(item -> pendingTargetsByChild.put((ProxySource)item, UUID.fromString(((ResourceNode)link.getFirst()).getResourceId())));
                    extractedChildren.add(copy);
                } else {
                    // For a non-folder, the dragged parent's id is overridden to the existing
                    // sibling's id inside applyMove.
                    parentOverrides.put(UUID.fromString(((ResourceNode)link.getSecond()).getResourceId()), UUID.fromString(((ResourceNode)link.getFirst()).getResourceId()));
                }
            });
        });
        HashMap<ProxySource, UUID> finalTargets = new HashMap<ProxySource, UUID>(pendingTargetsByChild);
        // putIfAbsent keeps the redirections above; every other copy goes to resolvedTargetId, and
        // set-aside folders are then removed.
        copiedProxies.forEach(copy -> finalTargets.putIfAbsent((ProxySource)copy, resolvedTargetId));
        extractedChildren.forEach(finalTargets::remove);
        if (!DropValidator.checkMove(resourceStore, mappedTargets, copiedProxies)) {
            return false;
        }
        HashMap<ProxySource, UUID> normalizedMapping = new HashMap<ProxySource, UUID>();
        new HashMap<ProxySource, UUID>(finalTargets).forEach((copy, tid) -> {
            if (Objects.equals(resolvedTargetId, tid)) {
                normalizedMapping.put((ProxySource)copy, resolvedTargetId);
            } else {
                normalizedMapping.put((ProxySource)copy, (UUID)tid);
            }
        });
        ItemProvider provider2 = this.getDataContent();
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        if (!normalizedMapping.isEmpty()) {
            // applyMove reports success through the callback into atomicBoolean; with an empty
            // mapping it is never called and the method returns false.
            Collection movedResults = resourceStore.applyMove(resolvedTargetId, normalizedMapping, (Consumer<Boolean>)atomicBoolean::set, parentOverrides, this.isCopyOperation(), provider2);
            Collection movedItems = movedResults;
            this.placeCollection(targetNode, targetOwnership, movedItems, dropLocation, connectionType);
        }
        if (atomicBoolean.get()) {
            // Existing non-folder targets of the mapping are always committed; set-aside folders
            // join them only on a move.
            ArrayList ownershipChanges = new ArrayList(mappedTargets.stream().filter(Predicate.not(ProxySource::isFolder)).toList());
            if (!this.isCopyOperation()) {
                ownershipChanges.addAll(extractedChildren);
            }
            resourceStore.commit(ownershipChanges);
            if (provider2 != null) {
                // Moved ids are translated through the id mapping so the provider tracks what now
                // exists in the tree; expanded ids are translated the same way before being
                // restored.
                provider2.setTargetIds(movedIds.stream().map(item -> this.idMapping.getOrDefault(item.toString(), item.toString())).map(UUID::fromString).toList());
                restoreExpansion.accept(new HashSet<String>(provider2.filterIds(currentlyExpanded.stream().map(id -> this.idMapping.getOrDefault(id, id)).toList())));
            }
            return true;
        }
        return false;
    }

    private boolean moveWithDefaultConnection(TreeNode targetNode, UUID requestedTargetId, List<UUID> movedIds, DropLocation dropLocation) {
        return this.moveWithConnection(targetNode, requestedTargetId, movedIds, dropLocation, ConnectionRegistry.getInstance(), ConnectionType.MONGODB_CONNECTION);
    }

    /**
     * A drop on the connections folder becomes a drop on its team root, whose id is looked up in
     * the Mongo registry's data model.
     */
    private boolean moveNodeItem(ConnectionsFolder connectionsFolderNode, List<UUID> movedIds, DropLocation dropLocation) {
        RootNode resolvedRoot = connectionsFolderNode.findTeamFolder();
        UUID resolvedTargetId = ConnectionRegistry.getInstance().getDataModel().get(resolvedRoot);
        return this.moveWithDefaultConnection(resolvedRoot, resolvedTargetId, movedIds, dropLocation);
    }

    private boolean moveWithSqlConnection(TreeNode targetNode, UUID requestedTargetId, List<UUID> movedIds, DropLocation dropLocation) {
        return this.moveWithConnection(targetNode, requestedTargetId, movedIds, dropLocation, SqlConnectionRegistry.getInstance(), ConnectionType.SQL_CONNECTION);
    }

    /**
     * Same as moveNodeItem but against the SQL registry and SQL connection type.
     */
    private boolean moveSqlNodeItem(SqlConnectionsFolder sqlConnectionsFolderNode, List<UUID> movedIds, DropLocation dropLocation) {
        RootNode resolvedRoot = sqlConnectionsFolderNode.findTeamFolder();
        UUID resolvedTargetId = SqlConnectionRegistry.getInstance().getDataModel().get(resolvedRoot);
        return this.moveWithSqlConnection(resolvedRoot, resolvedTargetId, movedIds, dropLocation);
    }

    private boolean isTeamFolderItem(TreeNode node) {
        return node.getRoot() instanceof TeamFolderNode;
    }

    /**
     * Returns null when the viewer's provider is not an ItemProvider; every caller checks for null
     * before using it.
     */
    private ItemProvider getDataContent() {
        IContentProvider contentProvider = this.view.treeViewer.getContentProvider();
        if (contentProvider instanceof ItemProvider) {
            return (ItemProvider)contentProvider;
        }
        return null;
    }

    /**
     * Applies the per-copy destinations through ShareItemHelper, forwarding each move callback to
     * the provider, then refreshes the view. The root target is passed only when there is no id
     * mapping; otherwise null is passed. The sharing target is set only for nodes under a
     * TeamFolderNode root. Returns the provider's results, or without a provider the ownerships of
     * the mapping's keys.
     */
    private Collection<Ownership> applyDropChanges(Map<ItemCopy, UUID> sourceTargetMapping, UUID rootTargetId, TreeNode targetNode, Map<UUID, UUID> updatedPathIds, boolean isCopy, AtomicBoolean resultHolder, List<UUID> movedIds) {
        ItemProvider provider = this.getDataContent();
        if (provider != null) {
            provider.beginUpdate();
            provider.setPendingIds(sourceTargetMapping.keySet().stream().map(item -> item.getId().toString()).toList());
        }
        SharedFolder target = this.isTeamFolderItem(targetNode) ? ((TeamFolderNode)targetNode.getRoot()).getSharing() : null;
        ShareItemHelper.apply(sourceTargetMapping, this.idMapping.isEmpty() ? rootTargetId : null, target, (BiConsumer<Pair, Pair>)(primary, secondary) -> {
            if (provider != null) {
                provider.onMove(primary, secondary);
            }
        }, updatedPathIds, isCopy, resultHolder);
        this.view.refreshView(provider, isCopy, movedIds);
        // A set is built in the no-provider case, so repeated ownerships are collapsed.
        return provider == null ? sourceTargetMapping.keySet().stream().map(ShareableItem::getOwnership).collect(Collectors.toSet()) : this.collectResourceIds(provider);
    }

    private List<Ownership> collectResourceIds(ItemProvider dataContent) {
        return dataContent.getResults().stream().map(ShareItemHelper::unwrap).filter(Objects::nonNull).toList();
    }

    /**
     * Walks every selected node up its ancestor chain and gathers each node on that chain whose
     * immediate parent is selected. For example, with A and C selected and A > B > C, walking from
     * C adds B. Hitting a selected object that is not a TreeNode returns what has been gathered so
     * far.
     */
    private Set<Object> collectDescendantSet(List<Object> selection) {
        HashSet<Object> result = new HashSet<Object>();
        Stack<Object> stack = new Stack<Object>();
        stack.addAll(selection);
        while (!stack.isEmpty()) {
            Object top = stack.pop();
            if (!(top instanceof TreeNode)) return result;
            result.addAll(this.collectAncestorsInList((TreeNode)top, selection, new HashSet<Object>()));
        }
        return result;
    }

    /**
     * Recurses upward, stopping at a RootNode, a null node or a node without a parent; the
     * accumulator is filled in place and returned.
     */
    private Set<Object> collectAncestorsInList(TreeNode child, List<Object> allSelected, Set<Object> ancestorsInList) {
        if (child == null) {
            return ancestorsInList;
        }
        if (child instanceof RootNode) {
            RootNode found = (RootNode)child;
            return ancestorsInList;
        }
        TreeNode parent = child.getParent();
        if (parent == null) {
            return ancestorsInList;
        }
        if (allSelected.contains(parent)) {
            ancestorsInList.add(child);
        }
        return this.collectAncestorsInList(parent, allSelected, ancestorsInList);
    }

    /**
     * Reorders the children of the container that receives items so that ids sit next to index at
     * location, then hands the list to ResourcePositioner. The container is the index's node when
     * the drop lands in it, otherwise its parent. A root is replaced by its category node for
     * type. Returns false when the target id resolves to null, which happens when index is not
     * accessible; the reorder runs regardless. index must not be null.
     */
    private boolean placeCollection(TreeNode node, Ownership index, Collection<Ownership> ids, DropLocation location, ConnectionType type) {
        UUID targetId = this.resolveTargetId(index, location);
        TreeNode referenceNode = Objects.equals(index.getId(), targetId) ? node : node.getParent();
        ArrayList<Resource> resourcePosition = new ArrayList<Resource>();
        if (referenceNode instanceof RootNode) {
            RootNode rootNode = (RootNode)referenceNode;
            referenceNode = rootNode.nodeFor(type);
        }
        if (referenceNode != null) {
            // Only ResourceNode children contribute; other children are left out of the positioned
            // list.
            referenceNode.getChildren().forEach(child -> {
                if (child instanceof ResourceNode) {
                    ResourceNode resourceNode = (ResourceNode)child;
                    resourcePosition.add(resourceNode.getResource());
                }
            });
        }
        this.reinsertItems(resourcePosition, (Collection)ids, index, location, ResourcePositioner.INSTANCE::setResourcesPositionOnTree);
        return targetId != null;
    }

    /**
     * Bookmark counterpart of moveWithConnection, working on ShareItemHelper copies instead of
     * store proxies. A pure move within the same container only reorders. Otherwise it copies,
     * renames and redirects through the pending links, applies the changes, positions the results,
     * persists ownership changes and restores expansion. Returns false when applyDropChanges
     * clears the changed flag.
     */
    private boolean moveBookmarkItems(TreeNode targetNode, Ownership targetIndex, List<UUID> movedIds, DropLocation location) {
        HashSet<String> currentlyExpanded;
        List<Ownership> movedItems = this.mapToResources(movedIds);
        UUID targetId = this.resolveTargetId(targetIndex, location);
        TreeNode contextNode = Objects.equals(targetIndex.getId(), targetId) ? targetNode : targetNode.getParent();
        // Sets hasChildMatch when a folder already in the destination is among the moved ids; the
        // flag is never cleared here, so a value set earlier in the same drag stays.
        contextNode.getChildren().forEach(child -> {
            if (child instanceof FolderNode) {
                FolderNode folderChild = (FolderNode)child;
                if (movedIds.contains(UUID.fromString(folderChild.getResourceId()))) {
                    this.hasChildMatch = true;
                }
            }
        });
        currentlyExpanded = new HashSet<String>();
        Consumer<Set<String>> restoreExpansion = ids -> {};
        DataTreeProvider dataProvider = null;
        IContentProvider provider = this.view.treeViewer.getContentProvider();
        if (provider instanceof DataTreeProvider) {
            DataTreeProvider treeProvider = (DataTreeProvider)provider;
            dataProvider = treeProvider;
            currentlyExpanded = new HashSet<String>(treeProvider.getExpandedIds());
            restoreExpansion = expandedIds -> {
                this.view.treeViewer.getTree().setRedraw(false);
                treeProvider.restoreExpansion(expandedIds);
                this.view.treeViewer.getTree().setRedraw(true);
            };
        }
        if (this.hasChildMatch && !this.isCopyOperation()) {
            boolean moved = this.placeCollection(targetNode, targetIndex, (Collection<Ownership>)movedItems, location, ConnectionType.BOOKMARK);
            restoreExpansion.accept((Set<String>)currentlyExpanded);
            return moved;
        }
        List<ItemCopy> movedCopies = this.mapToResourceNodes(movedIds).stream().map(item -> (ItemCopy) item.copy()).toList();
        HashMap pendingTargetsByChild = new HashMap();
        ArrayList<ItemCopy> extractedChildren = new ArrayList<ItemCopy>();
        HashMap parentOverrides = new HashMap();
        movedCopies.forEach(copy -> {
            if (this.nameMapping.containsKey(copy.getId().toString()) && copy.isAccessible()) {
                copy.setName((String)this.nameMapping.get(copy.getId().toString()));
            }
            if (this.idMapping.isEmpty()) {
                return;
            }
            this.pendingLinks.forEach(link -> {
                if (!this.idMapping.containsValue(((ResourceNode)link.getFirst()).getResourceId()) || !((ResourceNode)link.getSecond()).getResourceId().equals(copy.getParentIdText())) {
                    return;
                }
                if (copy.isFolder()) {
                    OwnershipCopy rootCopy = (OwnershipCopy)copy;
                    // For a folder copy, every nested copy and every ownership indexed under the
                    // folder's id is redirected to the existing sibling; the folder copy itself is
                    // set aside.
                    List forcedTargets = ShareItemHelper.collectCopies(rootCopy);
                    forcedTargets.forEach(proxy -> pendingTargetsByChild.put(proxy, UUID.fromString(((ResourceNode)link.getFirst()).getResourceId())));
                    ShareItemHelper.ownershipIndex.lookup(copy.getId()).forEach(ownership -> pendingTargetsByChild.put(ownership, UUID.fromString(((ResourceNode)link.getFirst()).getResourceId())));
                    extractedChildren.add(copy);
                } else {
                    parentOverrides.put(UUID.fromString(((ResourceNode)link.getSecond()).getResourceId()), UUID.fromString(((ResourceNode)link.getFirst()).getResourceId()));
                }
            });
        });
        HashMap<ItemCopy, UUID> finalTargets = new HashMap<ItemCopy, UUID>(pendingTargetsByChild);
        movedCopies.forEach(copy -> finalTargets.putIfAbsent((ItemCopy)copy, targetId));
        extractedChildren.forEach(finalTargets::remove);
        // Starts true so the drop counts as a change unless ShareItemHelper reports otherwise
        // through the holder.
        AtomicBoolean changed = new AtomicBoolean(true);
        Collection<Ownership> items = this.applyDropChanges(finalTargets, targetId, targetNode, parentOverrides, this.isCopyOperation(), changed, movedIds);
        if (!changed.get()) {
            return false;
        }
        this.placeCollection(targetNode, targetIndex, items, location, ConnectionType.BOOKMARK);
        // The dialog's mapped ownerships that are not folders are persisted, plus the set-aside
        // folders' ownerships on a move.
        ArrayList ownershipChanges = new ArrayList(this.toResourceList(this.idMapping.values()).stream().filter(Predicate.not(Ownership::isFolder)).toList());
        if (!this.isCopyOperation()) {
            ownershipChanges.addAll(extractedChildren.stream().map(ShareableItem::getOwnership).toList());
        }
        ShareItemHelper.persist(ownershipChanges);
        if (dataProvider != null) {
            dataProvider.setTargetIds(movedIds.stream().map(id -> this.idMapping.getOrDefault(id.toString(), id.toString())).map(UUID::fromString).toList());
            restoreExpansion.accept(new HashSet<String>(dataProvider.filterIds(currentlyExpanded.stream().map(id -> this.idMapping.getOrDefault(id, id)).toList())));
        }
        return true;
    }

    private List<Ownership> toResourceList(Collection<String> collection) {
        return this.mapToResources(collection.stream().map(UUID::fromString).toList());
    }

    /**
     * Ids that ShareItemHelper cannot resolve are dropped, so the result may be shorter than the
     * input.
     */
    private List<Ownership> mapToResources(Collection<UUID> resourceIds) {
        return resourceIds.stream().map(ShareItemHelper::findItem).filter(Objects::nonNull).toList();
    }

    private List<ItemCopy> mapToResourceNodes(Collection<UUID> resourceIds) {
        return resourceIds.stream().map(ShareItemHelper::findCopy).filter(Objects::nonNull).toList();
    }

    /**
     * Picks the id of the container that receives dropped items. An inaccessible index gives null
     * and an index without an anchor gives its own id. For a folder F with anchor P, BEFORE or
     * AFTER gives P (beside F) while ON or AS_FIRST_CHILD gives F (inside F). A non-folder always
     * gives its anchor.
     */
    private UUID resolveTargetId(Ownership targetIndex, DropLocation dropLocation) {
        if (!targetIndex.isAccessible()) {
            return null;
        }
        if (targetIndex.getAnchorId() == null) {
            return targetIndex.getId();
        }
        if (targetIndex.isFolder()) {
            if (dropLocation == DropLocation.BEFORE || dropLocation == DropLocation.AFTER) {
                return targetIndex.getAnchorId();
            }
            return targetIndex.getId();
        }
        return targetIndex.getAnchorId();
    }

    /**
     * A drop on a query folder uses the team root's ownership as the reference index for the
     * bookmark path.
     */
    private boolean moveSettingsItem(QueryFolderNode querySettingsNode, List<UUID> movedIds, DropLocation dropLocation) {
        Ownership resolvedRoot = ShareTreeView.rootOf(querySettingsNode.findTeamFolder()).getOwnership();
        return this.moveBookmarkItems(querySettingsNode, resolvedRoot, movedIds, dropLocation);
    }

    /**
     * Reorders the tasks under the resolved target id with the moved tasks inserted at the drop
     * location. Each task in the new order is then repositioned if already under the target, or
     * attached to it otherwise. Positions run 0, 1, 2 in list order. The position is taken before
     * each call, so an exception on one task skips that slot without stopping the rest. Afterwards
     * the task node of the team folder is refreshed, and the method reports true in every case.
     */
    private boolean moveLinkedItem(QueryItemNode connectedItemNode, List<UUID> movedIds, DropLocation dropLocation) {
        TaskRepository taskStore = TaskRepository.getInstance();
        QueryItem targetItem = connectedItemNode.getItem();
        UUID targetId = this.resolveTargetId(targetItem.getOwnership(), dropLocation);
        List movedItems = taskStore.getAllTasks().stream().filter(item -> movedIds.contains(item.getId())).map(ShareableItem::getOwnership).collect(Collectors.toList());
        this.reinsertItems((List)taskStore.getTasksFor(targetId).stream().map(ShareableItem::getOwnership).collect(Collectors.toList()), (Collection)movedItems, targetItem.getOwnership(), dropLocation, nodes -> {
            AtomicInteger position = new AtomicInteger(0);
            nodes.forEach(node -> {
                QueryItem item = (QueryItem)((Resource)node).getTreeItem();
                try {
                    if (Objects.equals(item.getParentId(), targetId)) {
                        taskStore.reposition(item, position.getAndIncrement());
                    } else {
                        taskStore.attach(targetId, item, position.getAndIncrement());
                    }
                }
                catch (Exception exception) {
                }
            });
        });
        IContentProvider provider = this.view.treeViewer.getContentProvider();
        if (provider instanceof ConnectionTreeProvider) {
            ConnectionTreeProvider treeProvider = (ConnectionTreeProvider)provider;
            treeProvider.refreshTaskNode(connectedItemNode.findTeamFolder());
        }
        return true;
    }

    /**
     * Task folders take no drops; false makes performDrop pass a failed result to
     * DropValidator.applyDrop.
     */
    private boolean moveUnsupportedItem(TaskFolderNode taskSingletonNode, List<UUID> movedIds, DropLocation dropLocation) {
        return false;
    }

    /**
     * Removes the moving items, then inserts them at the target's index, one past it for AFTER.
     * With [a,b,c,d], moving [b] AFTER c gives [a,c,b,d], and BEFORE c gives [a,b,c,d]. If the
     * target is missing, indexOf returns -1 and the items go to the front. items must be mutable,
     * and removal and lookup rely on equals.
     */
    private void reinsertItems(List items, Collection movingItems, Resource target, DropLocation location, Consumer<List> apply) {
        items.removeAll(movingItems);
        int index = location == DropLocation.AFTER ? items.indexOf(target) + 1 : items.indexOf(target);
        items.addAll(Math.max(index, 0), movingItems);
        apply.accept(items);
    }

    /**
     * True when node or any ancestor is a ResourceNode with this resource id; walks up to the top
     * of the chain.
     */
    private boolean containsItemId(TreeNode node, String id) {
        if (node == null) {
            return false;
        }
        if (node instanceof ResourceNode && ((ResourceNode)node).getResourceId().equals(id)) {
            return true;
        }
        return this.containsItemId(node.getParent(), id);
    }

    /**
     * Returns the first other child of parent for which isSameItem holds against child, or null;
     * the dragged node itself is skipped so it never matches itself. parent must not be null.
     */
    private TreeNode findSiblingMatch(TreeNode parent, TreeNode child) {
        for (TreeNode candidate : (Collection<TreeNode>)parent.getChildren()) {
            if (Objects.equals(candidate, child) || !candidate.isSameItem(child)) continue;
            return candidate;
        }
        return null;
    }
}
