/*
 * Execution-stats stage whose one-element, immutable description list holds a TopKDetail built
 * from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.TopKDetail;

public class SkipStage extends ExecutionStatsStage {
    public SkipStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new TopKDetail(this));
    }
}
