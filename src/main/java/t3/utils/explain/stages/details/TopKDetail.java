/*
 * Shows only the stage's skipAmount explain field, as "skipAmount: N", or nothing when it is
 * absent.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The documents a skip stage passed over.
 */
public class TopKDetail extends AbstractStageSample {

    public TopKDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "skipAmount"));
    }
}
