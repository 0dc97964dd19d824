/*
 * Process-wide singleton that maps resource ids to the index each last had in a list handed to it.
 * Both methods synchronize on the instance.
 */
package app.sharing.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.m.c.Resource;

/**
 * Keeps the order the user gave resources in the explorer by dragging them, as a position per id.
 */
public final class ResourcePositioner {

    public static final ResourcePositioner INSTANCE = new ResourcePositioner();

    private final Map<UUID, Integer> positions = new HashMap<>();

    private ResourcePositioner() {
    }

    /** Takes the list's order as the resources' positions. */
    public synchronized void setResourcesPositionOnTree(List resources) {
        List<Resource> ordered = new ArrayList<>(resources);
        for (int i = 0; i < ordered.size(); i++) {
            if (ordered.get(i) != null) {
                // Null entries still use up an index: [a, null, b] gives a 0 and b 2. A repeated
                // id keeps its last index, and ids missing from the list keep their old positions.
                positions.put(ordered.get(i).getId(), i);
            }
        }
    }

    /** The position the user gave the resource, or null when it was never placed. */
    public synchronized Integer getPosition(UUID id) {
        return positions.get(id);
    }
}
