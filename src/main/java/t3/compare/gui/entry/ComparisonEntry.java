/*
 * Holds one row of a compare's result list. The ids and collection configs are fixed at
 * construction and the state can change after, so a row can be re-marked without being rebuilt.
 */
package t3.compare.gui.entry;

import app.comparison.CollectionConfig;
import app.utils.document.DiffState;

/**
 * One row of a compare's result: the _id of the source and of the target document (null for a side
 * that has none), the collections they come from and the state of the pair.
 */
public class ComparisonEntry {
    /**
     * Null when only the target has a document for this row.
     */
    private final Object sourceId;
    /**
     * Null when only the source has a document for this row.
     */
    private final Object targetId;
    private final CollectionConfig sourceConfig;
    private final CollectionConfig targetConfig;
    /**
     * The only mutable field; setState replaces it in place, so anything holding this entry sees
     * the new state.
     */
    private DiffState state;

    public ComparisonEntry(Object sourceId, Object targetId, CollectionConfig sourceConfig, CollectionConfig targetConfig,
            DiffState state) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.sourceConfig = sourceConfig;
        this.targetConfig = targetConfig;
        this.state = state;
    }

    public Object getSourceId() {
        return sourceId;
    }

    public Object getTargetId() {
        return targetId;
    }

    public CollectionConfig getSourceConfig() {
        return sourceConfig;
    }

    public CollectionConfig getTargetConfig() {
        return targetConfig;
    }

    public DiffState getState() {
        return state;
    }

    public void setState(DiffState state) {
        this.state = state;
    }
}
