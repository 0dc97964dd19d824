/*
 * Adds nothing to the measured-stage parsing; it only groups the stages that combine results from
 * below.
 */
package t3.utils.plan;

import org.bson.Document;

/**
 * A stage that gathers the work of shards or cursors below it; parsed like any measured stage.
 */
public abstract class ShardedStage extends ExecutionStatsStage {

    protected ShardedStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
