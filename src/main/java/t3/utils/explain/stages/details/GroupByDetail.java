/*
 * Summarises a stage as one line of its groupBy and keyPattern explain fields, omitting absent
 * ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The keys a stage grouped by.
 */
public class GroupByDetail extends AbstractStageSample {

    public GroupByDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "groupBy", "keyPattern"));
    }
}
