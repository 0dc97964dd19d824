package app.explorer.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TreeViewer;

import eldanex.gui.AppWindow;
import app.sharing.model.ConnectionType;
import t3.utils.gui.SearchQuery;
import t3.utils.gui.TextFilter;

public class FilteringContentProvider extends ConnectionTreeProvider {
    /**
     * cache of the paths (as lists) to the node that matches the filter
     */
    private final HashMap matchedPaths = new HashMap();
    private final Set parentsWithChildren = new HashSet();
    protected final Set visibleNodes = new HashSet();
    protected NodeFilter filter;

    public FilteringContentProvider(AppWindow window, TreeViewer viewer, ConnectionType kind) {
        super(window, viewer, kind);
    }

    public void setPlainFilter(TextFilter filter) {
        this.filter = new PlainTextFilter(this, filter);
    }

    public void setSearchFilter(SearchQuery query) {
        this.filter = new SearchTextFilter(this, query);
    }

    @Override
    public Object[] getElements(Object o) {
        // The visible set is rebuilt on each pass, and matches are collected before the elements
        // are returned, so later getChildren calls see the current paths.
        visibleNodes.clear();
        parentsWithChildren.clear();
        if (filter != null && filter.isActive()) {
            collectMatches();
        }

        return super.getElements(o);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        Object[] children = super.getChildren(parentElement);
        // Without an active filter the children pass through unchanged.
        if (filter != null && filter.isActive()) {
            return filterChildren(children);
        }
        return children;
    }

    /**
     * Filter the nodes emitted by the TreeViewer: keeps those whose name
     * contains the filter text, plus those on the path of a match or below
     * a matching node that has children.
     *
     * @param children nodes that will be displayed in the TreeViewer
     * @return           the children that are kept by the filter
     */
    private Object[] filterChildren(Object[] children) {
        List<TreeNode> ta = Arrays.stream(children)
                .filter(TreeNode.class::isInstance)
                .map(TreeNode.class::cast)
                .toList();

        final List<TreeNode> tm = ta.stream()
                .filter(ccn -> StringUtils.containsIgnoreCase(ccn.getName(), filter.getSearchText()))
                .toList();

        // Kept over the pass, so the children of a matching folder are kept a level below.
        parentsWithChildren.addAll(tm.stream().filter(ccn -> !ccn.getChildren().isEmpty()).toList());

        // Non-matching siblings stay only if they lie on a matched leaf's path or their parent
        // equals a matching node with children.
        final List<TreeNode> tf = ta.stream()
                .filter(ccn -> !StringUtils.containsIgnoreCase(ccn.getName(), filter.getSearchText())).toList()
                .stream()
                .filter(ccn -> isAncestorOfMatch(ccn) || parentsWithChildren.stream().anyMatch(pwc -> Objects.equals(pwc, ccn.getParent())))
                .toList();

        // Matches come first and kept non-matches after them, so the original sibling order is not
        // preserved.
        Object[] objects = ArrayUtils.addAll(tm.toArray(), tf.toArray());
        visibleNodes.addAll(Arrays.asList(objects));

        return objects;
    }

    /**
     * @param n a node of the tree
     * @return whether the node lies on the cached path of any matched leaf
     */
    private boolean isAncestorOfMatch(TreeNode n) {
        boolean loadPath = false;
        // Stops at the first cached path that contains the node.
        for (Object k : matchedPaths.keySet()) {
            TreeNode key = (TreeNode) k;
            List<TreeNode> valuesIn = (List<TreeNode>) matchedPaths.get(key);
            loadPath = valuesIn.stream().anyMatch(e -> Objects.equals(n, e));
            if (loadPath) {
                break;
            }
        }

        return loadPath;
    }

    /**
     * Collects the leaves of the tree and caches the path to the root
     * of every leaf that matches the filter.
     */
    private void collectMatches() {
        // Depth-first walk from the root nodes; getChildren is called twice for each inner node.
        Stack<TreeNode> stack = new Stack<>();

        stack.addAll(this.getRootNodes());
        Set<TreeNode> firstLeafNodes = new HashSet<>();

        while (!stack.isEmpty()) {
            TreeNode top = stack.pop();
            // nodes with children are expanded further, leaves are collected
            if (!top.getChildren().isEmpty()) {
                stack.addAll(top.getChildren());
                continue;
            }
            firstLeafNodes.add(top);
        }

        this.matchedPaths.clear();
        for (TreeNode m : firstLeafNodes) {
            // Inactive means no paths are cached for this leaf.
            boolean deleteClears = filter.isActive();
            boolean patternFound = false;
            if (deleteClears) {
                patternFound = matches(m, filter.getSearchText());
            }
            if (patternFound) {
                List<TreeNode> ancestorPath = ancestorPath(m);
                matchedPaths.put(m, ancestorPath);
            }
        }
    }

    /**
     * Case-insensitive substring test on the node name; subclasses may override it.
     */
    protected boolean matches(final TreeNode m, final String pattern) {
        return StringUtils.containsIgnoreCase(m.getName(), pattern);
    }

    /**
     * The path starts at the given node and ends at the root, e.g. [leaf, folder, root].
     */
    public List ancestorPath(final TreeNode fl) {
        List<TreeNode> path = new ArrayList<>();

        TreeNode k = fl;

        while (k != null) {
            path.add(k);
            k = k.getParent();
        }

        return path;
    }
}
