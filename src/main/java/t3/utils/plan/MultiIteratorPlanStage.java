/*
 * Query plan wrapper whose stage is always an UnavailablePlanStage over the whole document.
 */
package t3.utils.plan;

import org.bson.Document;

class MultiIteratorPlanStage extends QueryPlan {
    MultiIteratorPlanStage(Document planStage, PlanParseContext context) {
        super(planStage);
        setStage(new UnavailablePlanStage(context, planStage));
    }
}
