/*
 * Summarises a stage as one line of its limitAmount and then sortPattern explain fields, omitting
 * absent ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The first documents a stage kept.
 */
public class TopDetail extends AbstractStageSample {

    public TopDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "limitAmount", "sortPattern"));
    }
}
