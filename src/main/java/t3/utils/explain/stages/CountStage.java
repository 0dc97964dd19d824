/*
 * Execution-stats stage whose description is a single CountDetail built from this stage;
 * everything else comes from ExecutionStatsStage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.CountDetail;

public class CountStage extends ExecutionStatsStage {
    public CountStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new CountDetail(this));
    }
}
