/*
 * Execution-stats stage whose description is a single OrDetail built from this stage; the returned
 * list cannot be modified.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.OrDetail;

public class OrStage extends ExecutionStatsStage {
    public OrStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new OrDetail(this));
    }
}
