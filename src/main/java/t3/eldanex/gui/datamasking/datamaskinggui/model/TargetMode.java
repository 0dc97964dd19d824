/*
 * A two-valued switch for a unit's output: a separate collection, or the unit's own source.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.model;

/**
 * Where a masking unit writes: into another collection, or over its source.
 */
public enum TargetMode {
    NEW_COLLECTION, IN_PLACE
}
