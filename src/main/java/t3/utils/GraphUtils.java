/*
 * Orders nodes by depth-first search over their dependencies and throws OutputTab when it meets a
 * cycle.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Graph helpers.
 */
public final class GraphUtils {

    private GraphUtils() {
    }

    /**
     * Orders the nodes so that each comes after the nodes it depends on.
     *
     * @param nodes the nodes
     * @param dependencies the nodes a node depends on
     * @param placed the nodes a node counts as once it is placed (itself, at least)
     * @param done nodes taken as placed already, left out of the result; it receives the placed ones
     * @throws OutputTab when the dependencies form a cycle
     */
    public static <T> List<T> topologicalSort(List<T> nodes, Function<T, Set> dependencies, Function<T, Set> placed,
            Set done) throws OutputTab {
        // Each top-level node starts a fresh path, while done is shared across the whole sort and
        // is changed in the caller's own set. Dependencies not listed in nodes are still visited
        // and appear in the result. For example, when a depends on b, nodes [a, b] give [b, a]:
        // visiting a places b first, and b is then skipped as done.
        List<T> ordered = new ArrayList<>();
        for (T node : nodes) {
            visit(node, dependencies, placed, done, new HashSet<>(), ordered);
        }
        return ordered;
    }

    private static <T> void visit(T node, Function<T, Set> dependencies, Function<T, Set> placed, Set done,
            Set<T> path, List<T> ordered) throws OutputTab {
        if (done.contains(node)) {
            return;
        }
        // path holds the nodes on the current descent; meeting one again, including a node that
        // depends on itself, means a cycle.
        if (!path.add(node)) {
            throw new OutputTab("Dependency cycle at " + node);
        }
        for (Object dependency : dependencies.apply(node)) {
            visit((T) dependency, dependencies, placed, done, path, ordered);
        }
        path.remove(node);
        // placed must return the node itself, otherwise a later visit would add it again.
        done.addAll(placed.apply(node));
        ordered.add(node);
    }
}
