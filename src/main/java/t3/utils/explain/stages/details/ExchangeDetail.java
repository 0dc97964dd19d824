/*
 * Summarises a stage as one line of its policy and bufferSize explain fields, each only when
 * present.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * How a stage handed its documents on.
 */
public class ExchangeDetail extends AbstractStageSample {

    public ExchangeDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "policy", "bufferSize"));
    }
}
