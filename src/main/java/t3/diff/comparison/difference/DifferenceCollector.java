/*
 * Lists where two documents differ by walking the keys of both maps together. Source keys come
 * first, then keys found only in the target. The walk goes down into any key that is a map, or
 * absent, on each side, and builds dotted paths as it goes. Every other key is recorded when its
 * values differ or when only one side has it. The result is a set in insertion order, so each path
 * appears once.
 */
package t3.diff.comparison.difference;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;

/**
 * The field paths in which two documents differ (a sub-document's own differing paths, not the
 * sub-document's); with one side missing, all paths of the other.
 */
public class DifferenceCollector {

    /**
     * Starts the walk with an empty prefix. The LinkedHashSet keeps paths in the order they are
     * first met.
     */
    public Collection collect(Document source, Document target) {
        Set<String> paths = new LinkedHashSet<>();
        collect("", source, target, paths);
        return paths;
    }

    private static void collect(String prefix, Map<?, ?> source, Map<?, ?> target, Set<String> paths) {
        Set<Object> keys = new LinkedHashSet<>();
        if (source != null) {
            keys.addAll(source.keySet());
        }
        if (target != null) {
            keys.addAll(target.keySet());
        }
        for (Object key : keys) {
            Object left = source == null ? null : source.get(key);
            Object right = target == null ? null : target.get(key);
            String path = prefix + key;
            boolean inSource = source != null && source.containsKey(key);
            boolean inTarget = target != null && target.containsKey(key);
            // The walk goes down only when each side is a map or lacks the key. With source
            // {a:{b:1}} and target {a:{b:2,c:3}}, the result is "a.b" then "a.c". When a is a map
            // on one side and a scalar on the other, "a" itself is recorded.
            if ((left instanceof Map || !inSource) && (right instanceof Map || !inTarget)) {
                collect(path + ".", (Map<?, ?>) left, (Map<?, ?>) right, paths);
            } else if (!inSource || !inTarget || !Objects.equals(left, right)) {
                paths.add(path);
            }
        }
    }
}
