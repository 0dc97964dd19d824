/*
 * Lists the views a collection can open in by default.
 */
package t3.utils.prefs;

/**
 * Where a collection opens by default, as {@link Preferences#getViewMode()} gives it: the same
 * preference as {@link OpenAction}.
 */
public enum ViewMode {
    COLLECTION_VIEW,
    INTELLISHELL,
    SQL,
    AGGREGATION_BUILDER
}
