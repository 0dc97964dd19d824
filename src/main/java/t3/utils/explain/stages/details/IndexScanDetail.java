/*
 * Shows only the stage's transformBy explain field, as "transformBy: ...", or nothing when it is
 * absent.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The shape a projection gave the documents.
 */
public class IndexScanDetail extends AbstractStageSample {

    public IndexScanDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "transformBy"));
    }
}
