/*
 * Binds EOF to a plain stage node with no state of its own, so it shows only what the parent
 * parses.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.StageNode;
import t3.utils.plan.PlanParseContext;

/**
 * The server knew there was nothing to read (EOF).
 */
public class EofStage extends StageNode {

    public EofStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
