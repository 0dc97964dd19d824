/*
 * Keeps a process-wide map from resource id to Shortcut. assign adds or replaces an entry,
 * forResource looks one up, and each Shortcut formats its first combination.
 */
package t3.utils.keys;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The key combinations that open a saved resource, such as "Ctrl+Alt+1", by the resource's id.
 */
public final class Shortcut {

    private static final Map<String, Shortcut> BY_RESOURCE = new ConcurrentHashMap<>();

    private final List<String> combinations;

    public Shortcut(List<String> combinations) {
        this.combinations = combinations;
    }

    /** Gives the resource these key combinations. */
    public static void assign(String resourceId, Shortcut shortcut) {
        // A later assign for the same id replaces the earlier shortcut; ConcurrentHashMap rejects
        // null ids and null shortcuts.
        BY_RESOURCE.put(resourceId, shortcut);
    }

    /** The shortcut of the resource, or null when it has none. */
    public static Shortcut forResource(String resourceId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return resourceId == null ? null : BY_RESOURCE.get(resourceId);
    }

    /** The first key combination as shown in menus; empty when there is none. */
    public String formatFirstKeyCombination() {
        // For example, ["Ctrl+Alt+1", "Ctrl+Alt+2"] gives "Ctrl+Alt+1".
        return combinations.isEmpty() ? "" : combinations.get(0);
    }
}
