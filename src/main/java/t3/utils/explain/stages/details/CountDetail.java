/*
 * Summarises a count stage by its nCounted and nSkipped explain fields, in that order, skipping
 * absent ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * What a count stage counted and skipped.
 */
public class CountDetail extends AbstractStageSample {

    public CountDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "nCounted", "nSkipped"));
    }
}
