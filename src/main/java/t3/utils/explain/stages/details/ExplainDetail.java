/*
 * Shows only the stage field of the explain document, as "stage: ...", or nothing when it is
 * absent.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * A stage the server described but did not measure.
 */
public class ExplainDetail extends AbstractStageSample {

    public ExplainDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "stage"));
    }
}
