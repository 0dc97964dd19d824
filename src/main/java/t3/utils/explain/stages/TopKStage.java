/*
 * A ShardedStage subclass that describes itself with exactly one CursorDetail built from this
 * stage, passing construction straight to ShardedStage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.PlanParseContext;
import t3.utils.plan.ShardedStage;
import t3.utils.explain.stages.details.CursorDetail;

public class TopKStage extends ShardedStage {
    public TopKStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    @Override
    public List describeStages() {
        return List.of(new CursorDetail(this));
    }
}
