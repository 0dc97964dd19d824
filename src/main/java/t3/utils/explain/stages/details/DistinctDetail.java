/*
 * Summarises a stage as one line of its indexName and keyPattern explain fields, omitting absent
 * ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The index a distinct scan read.
 */
public class DistinctDetail extends AbstractStageSample {

    public DistinctDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "indexName", "keyPattern"));
    }
}
