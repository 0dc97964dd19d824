/*
 * Summarises a stage as one line of its cursorType and batchSize explain fields, omitting absent
 * ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The cursor a stage read.
 */
public class ChildScanDetail extends AbstractStageSample {

    public ChildScanDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "cursorType", "batchSize"));
    }
}
