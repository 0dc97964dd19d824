/*
 * Adds a fixed operator name to a measured stage.
 */
package t3.utils.plan;

import org.bson.Document;

/**
 * A stage known by a name of its own rather than a "stage" field, such as an aggregation stage
 * ("$group") of a pipeline's explain.
 */
public abstract class NamedStage extends ExecutionStatsStage {

    /**
     * Assigned only after the parent constructor has read the counters and parsed the inputs, so
     * it is still null while that runs.
     */
    private final String name;

    protected NamedStage(PlanParseContext context, String name, Document document) {
        super(context, document);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
