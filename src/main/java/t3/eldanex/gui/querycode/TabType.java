package t3.eldanex.gui.querycode;

/**
 * Identifies instances of {@link QueryCodeWidget} usage in different tab types.
 *
 */
public enum TabType {
    COLLECTION_TAB("Collection tab") ,
    INTELLI_SHELL("IntelliShell tab") ,
    SQL_TAB("SQL tab") ,
    AGGREGATION_EDITOR("Aggregate tab") ,
    QUERY_PROFILER("Query profiler tab") ;

    /**
     * This text is what usage logging records on a language switch, so renaming it changes the
     * logged data.
     */
    private final String tabName ;

    /**
     * TabType enumerator has one field, the tab name.
     * @param tabName - tab name
     */
    private TabType(final String tabName) {
        this.tabName = tabName ;
    }

    /**
     * Returns tab name.
     */
    public String getTabName() {
        return this.tabName ;
    }

}
