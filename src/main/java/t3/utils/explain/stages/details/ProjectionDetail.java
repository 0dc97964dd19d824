/*
 * Summarises a stage as one line of its parsedTextQuery and indexName explain fields, omitting
 * absent ones.
 */
package t3.utils.explain.stages.details;

import t3.utils.plan.PlanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The text search a stage ran.
 */
public class ProjectionDetail extends AbstractStageSample {

    public ProjectionDetail(PlanStage stage) {
        super(stage, DetailText.of(stage, "parsedTextQuery", "indexName"));
    }
}
