/*
 * Execution-stats stage whose description is a single ProjectionDetail built from this stage,
 * returned as an immutable list.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.ProjectionDetail;

public class TextStage extends ExecutionStatsStage {
    public TextStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new ProjectionDetail(this));
    }
}
