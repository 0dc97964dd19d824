/*
 * Binds SINGLE_SHARD to the shared child-scan node, with no added state and no overrides.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.ChildScanStage;
import t3.utils.plan.PlanParseContext;

/**
 * The router asked a single shard (SINGLE_SHARD).
 */
public class SingleShardStage extends ChildScanStage {

    public SingleShardStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
