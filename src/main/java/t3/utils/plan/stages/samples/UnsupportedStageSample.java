/*
 * A display line whose text is the stage message read once at construction, so a later change to
 * that message does not affect it.
 */
package t3.utils.plan.stages.samples;

import t3.utils.plan.AbstractStageSample;
import t3.utils.plan.PlanStage;

/**
 * The line of a stage that cannot be shown: its message.
 */
public class UnsupportedStageSample extends AbstractStageSample {

    public UnsupportedStageSample(PlanStage stage) {
        super(stage, stage.getMessage());
    }
}
