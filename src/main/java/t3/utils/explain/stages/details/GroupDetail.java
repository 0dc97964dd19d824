/*
 * Summarises a stage as one line of its $group and groupBy explain fields, omitting absent ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The grouping of a group stage.
 */
public class GroupDetail extends AbstractStageSample {

    public GroupDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "$group", "groupBy"));
    }
}
