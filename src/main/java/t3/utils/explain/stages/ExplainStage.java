/*
 * Plan stage built on BasePlanStage rather than ExecutionStatsStage that describes itself with
 * exactly one ExplainDetail constructed from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.BasePlanStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.ExplainDetail;

public class ExplainStage extends BasePlanStage {
    public ExplainStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new ExplainDetail(this));
    }
}
