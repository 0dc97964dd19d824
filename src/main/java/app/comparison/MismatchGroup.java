/*
 * Groups, for one key value, the ids of the source and target documents that share it. The id
 * lists start empty and are handed out as they are, so callers fill them through the getters. The
 * key map is kept as given.
 */
package app.comparison;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The documents of one key value that match more than one document on the other side.
 */
public class MismatchGroup {
    private final Map keyValues;
    private final List<Object> sourceIds = new ArrayList<>();
    private final List<Object> targetIds = new ArrayList<>();

    public MismatchGroup(Map keyValues) {
        this.keyValues = keyValues;
    }

    public Map getKeyValues() {
        return keyValues;
    }

    public List<Object> getSourceIds() {
        return sourceIds;
    }

    public List<Object> getTargetIds() {
        return targetIds;
    }
}
