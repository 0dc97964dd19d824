/*
 * Shows "Limit: " followed by the stage's limit amount, read through LimitStage rather than from
 * the explain document.
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.LimitStage;
import t3.utils.plan.AbstractStageSample;

/**
 * How many documents a limit stage let through at most.
 */
public class LimitDetail extends AbstractStageSample {

    public LimitDetail(LimitStage stage) {
        super(stage, "Limit: " + stage.getLimitAmount());
    }
}
