/*
 * Tab kinds, each paired with a readable name returned by getTabName; the trailing semicolon ends
 * the constant list.
 */
package t3.utils.plan.ui;

public enum PlanTab {
    COLLECTION_TAB_BASE("Collection tab base"),
    RESULT_VIEW("Result view"),
    SQL_TAB("SQL tab"),
    AGGREGATION_TAB("Aggregate tab"),
    QUERY_PROFILER("Query profiler tab"),
    ;

    public String getTabName() {
        return tabName;
    }

    private final String tabName;

    PlanTab(String tabName) {

        this.tabName = tabName;
    }
}
