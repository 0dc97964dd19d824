/*
 * Keeps a process-wide map from masking run id to display name, reached through getInstance.
 */
package t3.core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The names of the data masking runs of this session, by id.
 */
public final class DataMaskingRegistry {

    private static final DataMaskingRegistry INSTANCE = new DataMaskingRegistry();

    /**
     * ConcurrentHashMap lets runs register and look up names from different threads; registering
     * an id again replaces its name.
     */
    private final Map<UUID, String> names = new ConcurrentHashMap<>();

    public static DataMaskingRegistry getInstance() {
        return INSTANCE;
    }

    public void register(UUID id, String name) {
        names.put(id, name);
    }

    /** The run's name; "" for an unknown id. */
    public String getName(UUID id) {
        return names.getOrDefault(id, "");
    }
}
