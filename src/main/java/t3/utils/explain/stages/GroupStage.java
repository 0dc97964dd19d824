/*
 * Execution-stats stage that describes itself with a single GroupDetail built from this stage and
 * keeps no state beyond ExecutionStatsStage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.GroupDetail;

public class GroupStage extends ExecutionStatsStage {
    public GroupStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new GroupDetail(this));
    }
}
