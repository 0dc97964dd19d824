/*
 * Lists the tab kinds that a target can report.
 */
package t3.mcp.targets;

/**
 * The kinds of the main window's tabs the AI helper can take as context.
 */
public enum TabKind {
    COLLECTION_VIEWER, VIEW, AGGREGATION, INTELLISHELL, SQL
}
