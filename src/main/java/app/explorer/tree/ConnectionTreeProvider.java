/*
 * Supplies the rows of a JFace tree and keeps them current: quick share and invitation rows, a
 * local root, a team context, shared team folders and local Git repositories. The constructor
 * starts loadNodes asynchronously and registers change listeners on the connection registries,
 * bookmarks, window refreshes, ownerships, quick share and the folder and resource caches; each of
 * these is removed when the tree is disposed. A change refreshes the affected node and then calls
 * refresh, which redraws the viewer on the display thread and queues Git branch and sync-status
 * reads on one background thread. With a connectionType set, the container node for that type is
 * skipped, so its children appear directly under each root node. Expansion and selection events
 * are forwarded to the NodeStateListener in messageHelper.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.app.AppContext;
import t3.common.account.dialogs.EmailVerifier;
import t3.common.license.TokenStore;
import eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.BookmarkChange;
import t3.eldanex.gui.common.NodeStateListener;
import t3.eldanex.gui.common.TabHost;
import t3.git.GitRepoManager;
import t3.git.GitRepoNode;
import t3.git.GitService;
import t3.git.RepoPath;
import app.sharing.model.ConnectionType;
import app.sharing.model.Ownership;
import t3.sharing.OwnershipCache;
import app.sharing.model.SharedFolder;
import t3.sharing.cache.CacheUpdateListener;
import t3.sharing.cache.ChangeType;
import t3.sharing.cache.ResourceCacheManager;
import t3.sharing.explorer.ShareItem;
import t3.sharing.folders.SharedFolderManager;
import t3.utils.FeatureFlags;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.SqlConnectionRegistry;
import t3.utils.connman.listeners.ConnectionListener;
import t3.utils.editor.tabs.model.TabInfo;
import t3.utils.gui.PromptPopup;
import t3.utils.swt.DisplayUtils;
import t3.utils.aq.TreeExpander;

public class ConnectionTreeProvider implements ITreeContentProvider, TabHost {
    /**
     * Top-level elements of the tree. It is changed from background futures and read on the
     * display thread, so iteration and compound steps are wrapped in synchronized(items).
     */
    public final List<Object> items =
            Collections.synchronizedList(new ArrayList<>());
    private final AppWindow appWindow;
    private final ConnectionType connectionType;
    protected final TreeViewer treeViewer;
    protected final Tree tree;
    PromptPopup popup;
    /**
     * Completes when the first loadNodes run finishes on the common pool; until then items may be
     * empty while listeners already fire.
     */
    private final CompletableFuture initFuture;
    protected QuickShareRequestsNode quickShareNode;
    protected ShareInvitesNode invitationsNode;
    protected LocalRootNode sharedFoldersNode;
    protected ContextItem teamNode;
    /**
     * Set only by runWithoutReentry; while true, refresh returns at once, so nested refreshes
     * collapse into a single refresh at the end.
     */
    private boolean refreshing;
    private NodeStateListener messageHelper;

    /**
     * One daemon thread, so Git reads run one at a time off the display thread. It is shut down
     * when the tree is disposed.
     */
    private final ExecutorService gitStateExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mr-tree-git-state");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Paths with a Git read in flight, so repeated refreshes do not queue a second read for the
     * same repository.
     */
    private final Set<String> reposBeingRefreshed = ConcurrentHashMap.newKeySet();

    /**
     * Receives (folder node, resource id) for a change inside one folder, or (null, null) after a
     * broad update. Insertion order is kept and a repeated registration is ignored.
     */
    private final Set<BiConsumer<TeamFolderNode, String>> updateListeners = Collections.synchronizedSet(new LinkedHashSet<>());

    public ConnectionTreeProvider(AppWindow appWindow, TreeViewer treeViewer, ConnectionType connectionType) {
        this.treeViewer = treeViewer;
        this.appWindow = appWindow;
        this.connectionType = connectionType;
        // Runs asynchronously, so the node fields are still null when the listeners below first
        // fire; the refresh handlers therefore return early on null nodes.
        initFuture = CompletableFuture.runAsync(this::loadNodes);
        listenMongoConnections(this::refreshConnections);
        listenSqlConnections(this::refreshSqlConnections);
        listenWindowRefresh(this::refreshTasks);
        listenBookmarks(this::refreshBookmarks);
        listenTeamFolders();
        listenQuickShare();
        listenFolderInvitations();
        // The two cache listeners are kept in locals so the dispose listener removes the same
        // instances it added.
        CacheUpdateListener cacheUpdateListener = createCacheListener();
        CacheUpdateListener cacheResourceUpdateListener =
                this::handleResourceUpdates;

        SharedFolderManager.INSTANCE.addCacheUpdatedListener(cacheUpdateListener);
        ResourceCacheManager.INSTANCE.addCacheUpdatedListener(cacheResourceUpdateListener);
        // The listen methods above use treeViewer.getTree() directly because this field is
        // assigned only here.
        tree = treeViewer.getTree();
        tree.addDisposeListener(e -> {
            SharedFolderManager.INSTANCE.removeCacheUpdatedListener(cacheUpdateListener);
            ResourceCacheManager.INSTANCE.removeCacheUpdatedListener(cacheResourceUpdateListener);
            // shutdownNow also makes loadGitStates return early and rejects any later submission.
            gitStateExecutor.shutdownNow();
        });
        // no hover highlight on the share nodes while the email is not verified
        tree.addListener(SWT.EraseItem, e -> {
            if (TokenStore.isVerified()) return;
            // Finds the row under the paint coordinates; clearing SWT.HOT in detail then
            // suppresses the hover highlight for that row only.
            TreeItem ti = tree.getItem(new Point(e.x, e.y));
            if (ti == null) return;
            Object data = ti.getData();
            if (data instanceof QuickShareRequestsNode || data instanceof ShareInvitesNode)
                e.detail &= ~SWT.HOT;
        });
        tree.addMouseTrackListener(new HoverTracker(this));
    }

    /**
     * Closes any open prompt first. For an unverified user, a click on the quick share or
     * invitations row opens a prompt at the click point, converted to screen coordinates; its link
     * starts email verification. Other rows open nothing.
     */
    void handleClick(MouseEvent e) {
        closePrompt();
        if (TokenStore.isVerified()) {
            return;
        }
        TreeItem ti = tree.getItem(new Point(e.x, e.y));
        if (ti == null) return;
        Object data = ti.getData();
        if (data instanceof QuickShareRequestsNode) {
            popup = new PromptPopup(tree.toDisplay(e.x, e.y), tree.getShell(),
                    "To receive Quick Share requests\nyou need to verify your email.\nTo continue, <a>click here</a>.",
                    () -> {
                        EmailVerifier.requestVerification(AppWindow.getShell(),
                                "Receive Quick Share requests",
                                "receive Quick Share requests",
                                "Quick Share requests");
                    });
        } else if (data instanceof ShareInvitesNode) {
            popup = new PromptPopup(tree.toDisplay(e.x, e.y), tree.getShell(),
                    "To be invited to join a shared folder\nyou need to verify your email.\nTo continue, <a>click here</a>.",
                    () -> {
                        EmailVerifier.requestVerification(AppWindow.getShell(),
                                "Join shared folder invites",
                                "be invited to join a shared folder",
                                "Shared folder invites");
                    });
        }
    }

    /**
     * Closes the prompt last opened by handleClick; the field keeps that reference afterwards.
     */
    public void closePrompt() {
        if (popup != null) {
            popup.close();
        }
    }

    @Override
    public void setTabs(boolean isSelected, TabInfo... tabInfos) {
        setEmptyMessage(isSelected, Stream.of(tabInfos)
                .map(TabInfo::getTabName).collect(Collectors.joining(" ")));
    }

    @Override
    public void setEmptyMessage(boolean isSelected, String text) {
        // Replaces the listener that all notify methods forward to. It is built from a snapshot of
        // the current root nodes.
        messageHelper = new ExpandCacheListener(this, treeViewer, getRootNodes(), text, isSelected);
    }

    public CompletableFuture getInitFuture() {
        return initFuture;
    }

    /**
     * Collects the resource ids of expanded ResourceNodes whose visible parent is also expanded,
     * so nodes hidden under a collapsed ancestor are not re-expanded later. Returns an empty set
     * when the viewer is missing or disposed.
     */
    public Set getExpandedIds() {
        Set<String> expandedValues = new HashSet<>();
        if (treeViewer == null || treeViewer.getTree().isDisposed())
            return expandedValues;
        for (Object node : treeViewer.getExpandedElements()) {
            if (node instanceof ResourceNode) {
                ResourceNode rn = (ResourceNode) node;
                // getParent skips container nodes in a typed tree, so this checks the row the user
                // actually sees as the parent.
                Object parent1 = getParent(rn);
                if (treeViewer.getExpandedState(parent1))
                    expandedValues.add(rn.getResourceId());
            }
        }
        return expandedValues;
    }

    private void listenMongoConnections(ConnectionListener listener) {
        // A null connectionType means the tree shows every type, so it listens for all of them.
        if (connectionType == null || connectionType == ConnectionType.MONGODB_CONNECTION) {
            ConnectionRegistry.getInstance().getConnectionEvents()
                    .addListener(listener);
            treeViewer.getTree().addDisposeListener(e ->
                    ConnectionRegistry.getInstance().getConnectionEvents()
                            .removeListener(listener));
        }
    }

    private void listenSqlConnections(ConnectionListener listener) {
        if (connectionType == null || connectionType == ConnectionType.SQL_CONNECTION) {
            SqlConnectionRegistry.getInstance().getConnectionEvents()
                    .addListener(listener);
            treeViewer.getTree().addDisposeListener(e ->
                    SqlConnectionRegistry.getInstance().getConnectionEvents()
                            .removeListener(listener));
        }
    }

    private void listenWindowRefresh(Runnable listener) {
        appWindow.addRefreshListener(listener);
        treeViewer.getTree().addDisposeListener(e ->
                appWindow.removeRefreshListener(listener));
    }

    private void listenBookmarks(Runnable listener) {
        if (connectionType == null || connectionType == ConnectionType.BOOKMARK) {
            // One listener is shared by all five bookmark change kinds, and the same list is used
            // to remove it again.
            List<BookmarkChange> types = List.of(BookmarkChange.ADDED, BookmarkChange.MODIFIED,
                    BookmarkChange.REMOVED, BookmarkChange.MOVED, BookmarkChange.RENAMED);
            types.forEach(bc -> bc.addListener(listener));
            treeViewer.getTree().addDisposeListener(e ->
                    types.forEach(bc -> bc.removeListener(listener)));
        }
    }

    private void listenTeamFolders() {
        // Held in a raw Consumer variable so the same instance is passed to both add and remove.
        Consumer listener = (Consumer<List<Ownership>>) this::onCacheUpdated;
        OwnershipCache.INSTANCE.addCacheUpdatedListener(listener);
        treeViewer.getTree().addDisposeListener(e -> OwnershipCache.INSTANCE.removeCacheUpdatedListener(listener));
    }

    private void listenQuickShare() {
        Runnable listener = this::refreshQuickShare;
        ShareItem.INSTANCE.addOnQuickShareUpdate(listener);
        treeViewer.getTree().addDisposeListener(e -> ShareItem.INSTANCE.removeOnQuickShareUpdate(listener));
    }

    private void listenFolderInvitations() {
        Runnable listener = this::refreshInvitations;
        ShareItem.INSTANCE.addOnFolderInvitationsUpdate(listener);
        treeViewer.getTree().addDisposeListener(e -> ShareItem.INSTANCE.removeOnFolderInvitationsUpdate(listener));
    }

    /**
     * An index of -1 appends; any other index inserts there, which keeps a changed folder at its
     * old position. The node is refreshed before the viewer so its children exist when the row is
     * drawn, and expansion runs on the display thread.
     */
    private void addFolderNode(SharedFolder sharedFolder, int index) {
        TeamFolderNode node = new TeamFolderNode(sharedFolder, connectionType);
        if (index == -1) items.add(node);
        else items.add(index, node);
        node.refresh();
        refresh();
        DisplayUtils.runSafely(treeViewer.getTree(), () -> treeViewer.setExpandedState(node, true));
    }

    /**
     * Synchronized on this. A nested call just runs the task, so the outer call keeps the flag
     * set; the outer call clears the flag and performs one refresh in finally, even when the task
     * throws.
     */
    private synchronized void runWithoutReentry(Runnable runnable) {
        if (refreshing) {
            runnable.run();
        } else {
            try {
                refreshing = true;
                runnable.run();
            } finally {
                refreshing = false;
                refresh();
            }
        }
    }

    /**
     * Rebuilds items under the lock in display order: quick share and invitations (only in an
     * untyped tree with team sharing on), the local root, the team context, then one GitRepoNode
     * per local repository. Git states are queued once the rebuild is done.
     */
    protected void loadNodes() {
        synchronized (items) {
            items.clear();
            if (FeatureFlags.TEAM_SHARING.isEnabled() && connectionType == null) {
                items.add(quickShareNode = new QuickShareRequestsNode());
                items.add(invitationsNode = new ShareInvitesNode());
            }
            items.add(sharedFoldersNode = new LocalRootNode(connectionType));
            if (isTeamSharingAvailable())
                items.add(teamNode = new ContextItem(connectionType));
            if (FeatureFlags.GIT_INTEGRATION.isEnabled()) {
                // Repositories are loaded before they are listed; each pair's left and right
                // strings become the node's constructor arguments.
                GitRepoManager.INSTANCE.loadRepositories();
                GitRepoManager.INSTANCE.getLocalRepositories()
                        .forEach(p -> items.add(new GitRepoNode(connectionType, (String) p.getLeft(), (String) p.getRight())));
            }
        }
        loadGitStates();
    }

    private boolean isTeamSharingAvailable() {
        return AppContext.instance().isTeamSharingEnabled()
                && (connectionType == null || connectionType == ConnectionType.MONGODB_CONNECTION);
    }

    /**
     * Linear search comparing each folder's id string with folderId; returns null when no team
     * folder matches.
     */
    private TeamFolderNode findFolderNode(String folderId) {
        synchronized (items) {
            return items.stream()
                    .filter(TeamFolderNode.class::isInstance)
                    .map(TeamFolderNode.class::cast)
                    .filter(tfn -> tfn.getSharing().getId().toString().equals(folderId))
                    .findFirst()
                    .orElse(null);
        }
    }

    /**
     * Types without a case, such as the ones not listed, cause no refresh.
     */
    private void refreshForType(ConnectionType type) {
        switch (type) {
            case BOOKMARK -> refreshBookmarks();
            case SQL_CONNECTION -> refreshSqlConnections();
            case MONGODB_CONNECTION -> refreshConnections();
            case TASK -> refreshTasks();
        }
    }

    private void refreshQuickShare() {
        refreshNode(quickShareNode);
    }

    private void refreshInvitations() {
        refreshNode(invitationsNode);
    }

    /**
     * Refreshes the Mongo container of the local root and of every Git repository node. Team
     * folder nodes are not touched here.
     */
    private void refreshConnections() {
        refreshConnectionNode(this.sharedFoldersNode);
        getRootNodes().stream()
                .filter(GitRepoNode.class::isInstance)
                .forEach(repo -> refreshConnectionNode((RootNode) repo));
    }

    public void refreshTeamNode() {
        refreshNode(teamNode);
    }

    /**
     * Skipped when the tree is limited to a different type, because that container is not shown.
     */
    private void refreshConnectionNode(RootNode node) {
        if (node == null) return;
        if (connectionType == null
                || connectionType == ConnectionType.MONGODB_CONNECTION) {
            refreshNode(node.getMongoNode());
        }
    }

    private void refreshSqlConnections() {
        refreshSqlNode(this.sharedFoldersNode);
        getRootNodes().stream()
                .filter(GitRepoNode.class::isInstance)
                .forEach(repo -> refreshSqlNode((RootNode) repo));
    }

    private void refreshSqlNode(RootNode node) {
        if (node == null) return;
        if (connectionType == null
                || connectionType == ConnectionType.SQL_CONNECTION) {
            refreshNode(node.getSqlNode());
        }
    }

    private void refreshTasks() {
        refreshTaskNode(this.sharedFoldersNode);
    }

    public void refreshTaskNode(RootNode node) {
        if (node == null) return;
        if (connectionType == null
                || connectionType == ConnectionType.TASK) {
            TaskFolderNode tfn = node.getTaskNode();
            refreshNode(tfn);
        }
    }

    private void refreshBookmarks() {
        refreshBookmarkNode(this.sharedFoldersNode);
    }

    public void refreshBookmarkNode(RootNode node) {
        if (node == null) return;
        if (connectionType == null
                || connectionType == ConnectionType.BOOKMARK) {
            QueryFolderNode qfn = node.getBookmarkNode();
            refreshNode(qfn);
        }
    }

    private CacheUpdateListener createCacheListener() {
        // The work runs on the common pool. Under the items lock, a CHANGED folder replaces its
        // node at the same index with one built from the manager's current folder, or is appended
        // if it is new. Any other change type removes the node, and removing a null node is a
        // no-op. Then the viewer refreshes, listeners get (null, null) and the onRefreshDone hook
        // runs.
        return changes -> CompletableFuture.runAsync(() -> {
            synchronized (items) {
                changes.forEach((sf, ct) -> {
                    if (sf == null) return;
                    TeamFolderNode existingNode = findFolderNode(sf.getId().toString());
                    if (ct == ChangeType.CHANGED) {
                        int index = -1;
                        if (existingNode != null) {
                            index = items.indexOf(existingNode);
                            items.remove(existingNode);
                        }
                        SharedFolder updatedFolder = SharedFolderManager.INSTANCE
                                .getSharedFolder(sf.getId().toString());
                        addFolderNode(updatedFolder, index);
                    } else {
                        items.remove(existingNode);
                    }
                });
            }
            refresh();
            notifyUpdate(null, null);
            onRefreshDone();
        });
    }

    /**
     * Marks each ownership CHANGED and collects its connection types. Ownerships without a folder
     * id are top level; if any exist, the containers for the collected types are refreshed. If any
     * ownership has a folder id, handleResourceUpdates runs as well. Example: three ownerships,
     * one top level, give folders = 1, so both branches run, and a single refresh follows at the
     * end.
     */
    public void onCacheUpdated(List inf) {
        Map<Ownership, ChangeType> updates = new HashMap<>();
        Set<ConnectionType> connectionTypes = new HashSet<>();
        inf.forEach((Consumer<Ownership>) ownership -> {
            connectionTypes.add(ownership.getConnectionType());
            updates.put(ownership, ChangeType.CHANGED);
        });
        long folders = inf.stream().filter(f -> ((Ownership) f).getFolderId() == null)
                .count();
        runWithoutReentry(() -> {
            if (folders != 0) connectionTypes.forEach(this::refreshForType);
            if (folders != inf.size()) handleResourceUpdates(updates);
        });
    }

    /**
     * Collects root nodes in a set, so a node named by several ownerships is refreshed once. A
     * top-level ownership selects the local root and every Git repository node. A folder ownership
     * selects that team folder and notifies listeners with its shared folder's resource id; an
     * unknown folder is only logged.
     */
    private void handleResourceUpdates(Map updates) {
        Set<RootNode> refreshNodes = new HashSet<>();
        updates.forEach((BiConsumer<Ownership, ChangeType>) (o, ct) -> {
            if (o == null) return;
            String folderId = o.getFolderId();
            if (folderId == null) {
                refreshNodes.add(this.sharedFoldersNode);
                getRootNodes().stream()
                        .filter(Objects::nonNull)
                        .filter(GitRepoNode.class::isInstance)
                        .forEach(node -> refreshNodes.add((RootNode) node));
            } else {
                TeamFolderNode parent = findFolderNode(folderId);
                if (parent != null) {
                    refreshNodes.add(parent);
                    notifyUpdate(parent, o.getSharedFolder().getResourceId());
                } else {
                    Logger.debug("Received resource cache update for folder which doesn't exist: " + o);
                }
            }
        });
        refreshNodes.forEach(RootNode::refresh);
        refresh();
        notifyUpdate(null, null);
    }

    /**
     * Returns without work when the tree is disposed or the node is null, for example the quick
     * share node in a tree where loadNodes did not create it.
     */
    protected void refreshNode(TreeNode node) {
        if (DisplayUtils.isTreeDisposed(treeViewer.getTree())) return;
        if (node == null) return;
        node.refresh();
        refresh();
    }

    /**
     * Does nothing while runWithoutReentry holds the flag. Child rows of the quick share and
     * invitation nodes are removed before treeViewer.refresh so the viewer rebuilds them, and Git
     * states are requeued after each refresh.
     */
    public void refresh() {
        if (refreshing) return;
        DisplayUtils.runSafely(treeViewer.getTree(), () -> {
            clearTopItems();
            treeViewer.refresh();
        });
        loadGitStates();
    }

    /**
     * Takes a snapshot of the repository nodes under the lock, then submits the reads without
     * holding it.
     */
    private void loadGitStates() {
        if (gitStateExecutor.isShutdown()) {
            return;
        }

        List<GitRepoNode> reposToRefresh;
        synchronized (items) {
            reposToRefresh = items.stream()
                    .filter(GitRepoNode.class::isInstance)
                    .map(GitRepoNode.class::cast)
                    .collect(Collectors.toList());
        }

        for (GitRepoNode repo : reposToRefresh) {
            String path = repo.getPath();
            // add returns false when a read for this path is already pending, so the path is
            // skipped.
            if (!reposBeingRefreshed.add(path)) {
                continue;
            }

            try {
                CompletableFuture
                        .supplyAsync(() -> computeGitState(path), gitStateExecutor)
                        .whenComplete((state, error) -> {
                            // The path is released before the error check, so a later refresh can
                            // retry a read that failed.
                            reposBeingRefreshed.remove(path);
                            if (error != null) {
                                Logger.error(error, "Failed to refresh Git state for {}", path);
                                return;
                            }
                            // Node changes and the viewer update must happen on the display
                            // thread.
                            DisplayUtils.runSafely(treeViewer.getTree(), () ->
                                    applyGitState(repo, state));
                        });
            } catch (RejectedExecutionException e) {
                // The executor was shut down between the isShutdown check and the submit, so the
                // path is released and no read runs.
                reposBeingRefreshed.remove(path);
            }
        }
    }

    /**
     * Runs on the Git thread and touches no tree or widget state.
     */
    private static GitState computeGitState(String path) {
        RepoPath repoPath = new RepoPath(path);
        return new GitState(GitService.readBranch(repoPath), GitService.readSyncStatus(repoPath));
    }

    private void applyGitState(GitRepoNode repo, GitState state) {
        if (DisplayUtils.isTreeDisposed(treeViewer.getTree())) {
            return;
        }

        // The row is updated only when the branch or sync status differ, so unchanged repositories
        // cause no redraw.
        boolean changed = !Objects.equals(repo.getBranch(), state.getBranch())
                || !Objects.equals(repo.getSyncStatus(), state.getSyncStatus());

        if (changed) {
            repo.setBranch(state.getBranch());
            repo.setSyncStatus(state.getSyncStatus());
            treeViewer.update(repo, null);
        }
    }

    /**
     * loadNodes puts quick share at index 0 and invitations at index 1; the data checks leave
     * other first rows, as in a typed tree, untouched.
     */
    private void clearTopItems() {
        TreeItem[] topItems = treeViewer.getTree().getItems();
        if (topItems.length > 0 && Objects.equals(topItems[0].getData(), quickShareNode)) {
            topItems[0].removeAll();
        }
        if (topItems.length > 1 && Objects.equals(topItems[1].getData(), invitationsNode)) {
            topItems[1].removeAll();
        }
    }

    /**
     * Flattens the cached children of every RootNode's containers without loading anything; items
     * that are not RootNodes, such as the quick share row, are ignored.
     */
    protected Collection getAllNodes() {
        Collection<TreeNode> nodes = new ArrayList<>();
        items.forEach(o -> {
            if (o instanceof RootNode) {
                RootNode rootNode = (RootNode) o;
                collectNodes(rootNode, nodes);
            }
        });
        return nodes;
    }

    /**
     * An untyped tree gathers the Mongo, SQL, bookmark and task containers; a typed tree only the
     * container for its type.
     */
    private void collectNodes(RootNode rootNode, Collection nodes) {
        QueryFolderNode qfn = rootNode.getBookmarkNode();
        TaskFolderNode tfn = rootNode.getTaskNode();
        if (connectionType == null) {
            collectOwnNodes(rootNode, nodes, qfn, tfn);
        } else {
            collectNodesFor(rootNode, nodes);
        }
    }

    private void collectOwnNodes(RootNode rootNode, Collection nodes, QueryFolderNode qfn, TaskFolderNode tfn) {
        if (rootNode.getMongoNode() != null)
            nodes.addAll(rootNode.getMongoNode().getCachedChildren());
        if (rootNode.getSqlNode() != null)
            nodes.addAll(rootNode.getSqlNode().getCachedChildren());
        if (qfn != null)
            nodes.addAll(qfn.getCachedChildren());
        if (tfn != null)
            nodes.addAll(tfn.getCachedChildren());
    }

    private void collectNodesFor(RootNode rootNode, Collection nodes) {
        ContainerNode cn = rootNode.nodeFor(connectionType);
        if (cn != null)
            nodes.addAll(cn.getCachedChildren());
    }

    /**
     * Treats every collected node as a ResourceNode and keeps those whose resource id is in ids.
     */
    private List findNodesByIds(Collection ids) {
        return ((Collection<ResourceNode>) getAllNodes()).stream()
                .filter(n -> ids.contains(n.getResourceId()))
                .collect(Collectors.toList());
    }

    /**
     * Folder nodes with children plus root nodes with children.
     */
    public Set getExpandableNodes() {
        Set<TreeNode> expandedNodes =
                ((Collection<TreeNode>) getAllNodes()).stream().filter(TreeNode::isFolder)
                        .filter(TreeNode::hasChildren)
                        .collect(Collectors.toSet());
        expandedNodes.addAll(((List<TreeNode>) getRootNodes()).stream().filter(TreeNode::hasChildren)
                .collect(Collectors.toSet()));
        return expandedNodes;
    }

    /**
     * Expands the nodes for the saved ids plus every root node. setExpandedElements replaces the
     * whole expanded set, unlike findExpandedNodes, which adds to it.
     */
    public void restoreExpandedState(Set prevExpandedIds) {
        Collection expandedNodes = new ArrayList<>();
        expandedNodes.addAll(findNodesByIds(prevExpandedIds));
        expandedNodes.addAll(getRootNodes());

        setExpandedAndNotify(expandedNodes);
    }

    public void notifyExpanded(TreeNode element) {
        if (messageHelper != null)
            messageHelper.onExpanded(element);
    }

    public void notifyCollapsed(TreeNode element) {
        if (messageHelper != null)
            messageHelper.onCollapsed(element);
    }

    private void notifyStateChanged() {
        if (messageHelper != null)
            messageHelper.onStateChanged(treeViewer);
    }

    public void notifyNodeSelected(TreeNode newNode) {
        if (messageHelper != null)
            messageHelper.onSelected(newNode, false);
    }

    private void setExpandedAndNotify(Collection expandedNodes) {
        treeViewer.setExpandedElements(expandedNodes.toArray());
        notifyStateChanged();
    }

    /**
     * Same set as restoreExpandedState, but merged into what is already expanded, and no
     * state-change notification is sent.
     */
    public void findExpandedNodes(Set prevExpandedIds) {
        Collection expandedNodes = new ArrayList<>();
        expandedNodes.addAll(findNodesByIds(prevExpandedIds));
        expandedNodes.addAll(getRootNodes());
        addExpandedElements(expandedNodes);
    }

    public void addExpandedElements(Collection expandedNodes) {
        if (treeViewer != null) {
            // A set, so nodes that are already expanded are not listed twice.
            Collection n = Arrays.stream(treeViewer.getExpandedElements())
                    .collect(Collectors.toSet());
            n.addAll(expandedNodes);
            treeViewer.setExpandedElements(n.toArray());
        }
    }

    public void restoreExpansion(Set prevExpandedIds) {
        DisplayUtils.runSafely(treeViewer, () -> restoreExpandedState(prevExpandedIds));
    }

    public void notifyRefreshed() {
        if (messageHelper != null)
            messageHelper.onRefreshed(treeViewer);
    }

    public void expandAll() {
        // syncExec blocks the caller until the display thread has run the expansion; disposal is
        // checked there because the tree may close in between.
        treeViewer.getTree().getDisplay().syncExec(() -> {
            if (!DisplayUtils.isTreeDisposed(treeViewer.getTree()))
                treeViewer.expandAll();
        });
    }

    public void expandNode(TreeNode treeNode) {
        // The listener is notified right after the expansion is requested through runSafely.
        DisplayUtils.runSafely(treeViewer, () -> treeViewer.setExpandedState(treeNode, true));
        notifyExpanded(treeNode);
    }

    public void collapseNode(TreeNode treeNode) {
        DisplayUtils.runSafely(treeViewer, () -> treeViewer.setExpandedState(treeNode, false));
        notifyCollapsed(treeNode);
    }

    public void expandAllBookmarks() {
        TreeExpander.expand(treeViewer, true);
        notifyStateChanged();
    }

    public void collapseAllBookmarks() {
        TreeExpander.collapse(treeViewer, true);
        notifyStateChanged();
    }

    public void expandAllTree() {
        DisplayUtils.runSafely(treeViewer, treeViewer::expandAll);
        notifyStateChanged();
    }

    public void collapseAllTree() {
        DisplayUtils.runSafely(treeViewer, treeViewer::collapseAll);
        notifyStateChanged();
    }

    public List getRootNodes() {
        return getNodes(true);
    }

    /**
     * With copy true it returns a new list taken under the lock, so callers can iterate while
     * items changes. With false it returns the live list, which callers must lock themselves.
     */
    public List getNodes(boolean copy) {
        if (copy) {
            List nodes;
            synchronized (items) {
                nodes = Collections.synchronizedList(new ArrayList<>(items));
            }
            return nodes;
        }
        return items;
    }

    @Override
    public Object[] getElements(Object o) {
        // The viewer input is expected to be a List such as items; any other input shows no rows.
        if (o instanceof List) return ((List) o).toArray();
        else return new Object[]{};
    }

    @Override
    public Object[] getChildren(Object o) {
        // In a typed tree a root's children are those of its container for that type. When nodeFor
        // returns null, o becomes null and an empty array is returned.
        if (o instanceof RootNode) {
            RootNode n = (RootNode) o;
            if (connectionType != null) {
                o = n.nodeFor(connectionType);
            }
        }
        if (o instanceof TreeNode) {
            return ((TreeNode) o).getChildren().toArray();
        }
        return new Object[]{};
    }

    @Override
    public Object getParent(Object o) {
        // With a type, a ContainerNode parent is not shown, so a node directly under a container
        // reports the container's parent.
        if (o instanceof TreeNode) {
            TreeNode parent = ((TreeNode) o).getParent();
            if (parent instanceof ContainerNode && connectionType != null)
                parent = parent.getParent();
            return parent;
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object o) {
        if (o instanceof TreeNode)
            return ((TreeNode) o).hasChildren();
        return false;
    }

    /* Listeners */

    public void addUpdateListener(BiConsumer c) {
        // Duplicates are ignored and the listener is called in registration order.
        updateListeners.add(c);
    }

    public void removeUpdateListener(BiConsumer c) {
        updateListeners.remove(c);
    }

    public void notifyUpdate(TeamFolderNode node, String id) {
        // Runs each listener on the calling thread, often a background future, while holding the
        // set's lock.
        updateListeners.forEach(c -> c.accept(node, id));
    }

    /**
     * Empty hook, called after each shared-folder cache update has refreshed the tree.
     */
    public void onRefreshDone() {
    }
}
