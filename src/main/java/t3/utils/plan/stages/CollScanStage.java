/*
 * Binds COLLSCAN to the shared collection-scan node, adding no fields or behaviour of its own.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.CollectionScanStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server read the whole collection (COLLSCAN), priced by its average document size.
 */
public class CollScanStage extends CollectionScanStage {

    public CollScanStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
