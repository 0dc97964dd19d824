/*
 * Binds SHARDING_FILTER to a plain stage node with no state or overrides of its own.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.StageNode;
import t3.utils.plan.PlanParseContext;

/**
 * A shard dropped the documents it does not own (SHARDING_FILTER).
 */
public class ShardingFilterStage extends StageNode {

    public ShardingFilterStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
