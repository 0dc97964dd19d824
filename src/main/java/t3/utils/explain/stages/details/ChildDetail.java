/*
 * Summarises a stage as one line of its shardName and shards explain fields, each shown only if
 * present.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The shards a router stage read from.
 */
public class ChildDetail extends AbstractStageSample {

    public ChildDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "shardName", "shards"));
    }
}
