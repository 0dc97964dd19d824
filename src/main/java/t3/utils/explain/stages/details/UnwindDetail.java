/*
 * Summarises a stage as one line of its $unwind and path explain fields, omitting absent ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The array an unwind stage spread.
 */
public class UnwindDetail extends AbstractStageSample {

    public UnwindDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "$unwind", "path"));
    }
}
