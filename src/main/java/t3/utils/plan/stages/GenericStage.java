/*
 * The fallback type for unrecognised stage names, taking all of its behaviour from
 * UnsupportedPlanStage.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.plan.UnsupportedPlanStage;
import t3.utils.plan.PlanParseContext;

/**
 * A stage this program does not know.
 */
public class GenericStage extends UnsupportedPlanStage {

    public GenericStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
