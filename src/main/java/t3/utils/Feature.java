/*
 * Lists the features that edition and licence checks gate. Each constant reports, through
 * minimumEnablingEdition, the edition it needs.
 */
package t3.utils;

/**
 * Features that the edition and licence checks of {@link AppInfo} gate.
 */
public enum Feature {
    AGGREGATION_EDITOR,
    COLLECTION_STATISTICS,
    COLLECTION_TAB,
    COMPARE_AND_SYNC,
    COPY_CONNECTION_TREE_ITEMS,
    CURRENT_OPERATIONS,
    DATABASE_STATISTICS,
    DATA_MASKING,
    EXPORT_AGGREGATION_QUERY,
    EXPORT_CURRENT_CURSOR,
    EXPORT_ENTIRE_COLLECTION,
    EXPORT_FIND_QUERY,
    EXPORT_SELECTED_DOCUMENTS,
    EXPORT_TO_ANOTHER_COLLECTION,
    EXPORT_TO_CSV,
    EXPORT_TO_EXCEL,
    EXPORT_TO_JSON,
    GRIDFS_BUCKET_MANAGEMENT,
    GRIDFS_TAB,
    INTELLISHELL,
    ITEM_ALIAS,
    ITEM_ANNOTATIONS,
    MAP_REDUCE,
    MCP_SERVER,
    QUERY_PROFILER,
    READ_ONLY_LOCK,
    RESCHEMA,
    ROLES_TAB,
    SAVED_QUERIES_AND_HISTORY,
    SCHEMA_EXPLORER,
    SERVER_STATUS_CHARTS,
    SQL_EXPORT,
    SQL_IMPORT,
    SQL_MIGRATION,
    SQL_QUERY,
    TASKS,
    TEAM_SHARING,
    TOGGLE_EMBEDDED_FIELDS,
    USERS_TAB,
    VALUE_SEARCH;

    /**
     * The smallest edition that grants the feature. Which edition grants which feature is the
     * licence's to say; until it says more, every gated feature needs the largest.
     */
    public ProductEdition minimumEnablingEdition() {
        // Every constant gives the same answer, so every feature check currently compares against
        // ENTERPRISE alone. To give a feature a smaller edition, this method must be overridden
        // for that constant or branch on this.
        return ProductEdition.ENTERPRISE;
    }
}
