/*
 * Binds MULTI_ITERATOR to a plain stage node with no added state and no overrides.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.StageNode;
import t3.utils.plan.PlanParseContext;

/**
 * The server read several cursors in turn (MULTI_ITERATOR).
 */
public class MultiIteratorStage extends StageNode {

    public MultiIteratorStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
