/*
 * Explain verbosity levels, each paired with the string name that getVerbosity returns.
 */
package t3.utils.plan;

public enum ExplainVerbosity {
    QUERY_PLANNER("queryPlanner"),
    EXECUTION_STATS("executionStats");

    public String getVerbosity() {
        return verbosity;
    }

    private final String verbosity;

    ExplainVerbosity(String verbosity) {
        this.verbosity = verbosity;
    }
}
