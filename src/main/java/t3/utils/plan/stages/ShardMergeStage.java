/*
 * Binds SHARD_MERGE to the shared child-scan node, with no added state and no overrides.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.ChildScanStage;
import t3.utils.plan.PlanParseContext;

/**
 * The router merged the results of the shards (SHARD_MERGE).
 */
public class ShardMergeStage extends ChildScanStage {

    public ShardMergeStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
