/*
 * Shows only the stage's skipAmount explain field, or nothing when it is absent.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The documents a stage skipped.
 */
public class SkipDetail extends AbstractStageSample {

    public SkipDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "skipAmount"));
    }
}
