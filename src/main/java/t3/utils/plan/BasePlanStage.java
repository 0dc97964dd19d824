/*
 * Abstract PlanStage subtype that only passes context and document upward.
 */
package t3.utils.plan;

import org.bson.Document;

public abstract class BasePlanStage extends PlanStage {
    protected BasePlanStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
