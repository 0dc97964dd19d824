/*
 * Execution-stats stage that describes itself with a single TopDetail built from this stage and
 * keeps no extra state.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.TopDetail;

public class TopStage extends ExecutionStatsStage {
    public TopStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new TopDetail(this));
    }
}
