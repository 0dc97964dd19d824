/*
 * Stored by constant name, so renaming a constant turns saved values into malformed ones.
 */
package t3.utils.prefs;

/**
 * Where a collection opens by default: the preference read by
 * {@link Preferences#getDefaultOpenAction()}.
 */
public enum OpenAction {
    COLLECTION_VIEW,
    INTELLISHELL,
    SQL,
    AGGREGATION_BUILDER
}
