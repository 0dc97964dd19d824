/*
 * Binds TEXT_MATCH to the shared text-stage node, inheriting all of its parsing unchanged.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.TextStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server kept the documents that match a text search (TEXT_MATCH).
 */
public class TextMatchStage extends TextStage {

    public TextMatchStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
