/*
 * Summarises a stage as one line of its $project and transformBy explain fields, omitting absent
 * ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The fields a projection stage kept.
 */
public class TextDetail extends AbstractStageSample {

    public TextDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "$project", "transformBy"));
    }
}
