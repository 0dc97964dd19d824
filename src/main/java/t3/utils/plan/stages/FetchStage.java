/*
 * Binds FETCH to the shared collection-stage node, inheriting its parsing unchanged and adding
 * nothing.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.CollectionStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server read the documents its input pointed at (FETCH), filtering them.
 */
public class FetchStage extends CollectionStage {

    public FetchStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
