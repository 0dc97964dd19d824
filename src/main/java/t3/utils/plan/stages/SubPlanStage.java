/*
 * Binds SUBPLAN to a plain stage node, with no added state and no overrides.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.StageNode;
import t3.utils.plan.PlanParseContext;

/**
 * The server planned each branch of an $or on its own (SUBPLAN).
 */
public class SubPlanStage extends StageNode {

    public SubPlanStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
