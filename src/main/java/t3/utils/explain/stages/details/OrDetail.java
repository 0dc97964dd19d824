/*
 * Summarises a stage as one line of its dupsTested and dupsDropped explain fields, omitting absent
 * ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * Duplicates an $or stage tested and dropped.
 */
public class OrDetail extends AbstractStageSample {

    public OrDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "dupsTested", "dupsDropped"));
    }
}
