/*
 * Chooses between a find query and an aggregation pipeline.
 */
package t3.utils.export.dialogs.wizard.widgets;

/**
 * The kind of query an export runs on the collection picked in the export wizard.
 */
public enum QueryType {
    FIND_QUERY, AGGREGATE_QUERY
}
