/*
 * A ShardedStage subclass whose description is one UnwindDetail built from this stage, held in an
 * immutable list.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.PlanParseContext;
import t3.utils.plan.ShardedStage;
import t3.utils.explain.stages.details.UnwindDetail;

public class UnwindStage extends ShardedStage {
    public UnwindStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new UnwindDetail(this));
    }
}
