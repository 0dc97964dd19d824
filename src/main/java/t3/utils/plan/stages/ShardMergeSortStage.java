/*
 * Binds SHARD_MERGE_SORT to the shared child-scan node; everything is inherited and nothing is
 * added.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.ChildScanStage;
import t3.utils.plan.PlanParseContext;

/**
 * The router merged the sorted results of the shards (SHARD_MERGE_SORT).
 */
public class ShardMergeSortStage extends ChildScanStage {

    public ShardMergeSortStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
