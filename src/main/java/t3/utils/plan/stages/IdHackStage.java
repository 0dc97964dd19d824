/*
 * Binds IDHACK to the _id index-scan node; parsing and pricing are inherited unchanged.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.IdIndexScanStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server looked the document up by _id (IDHACK), priced by the _id index.
 */
public class IdHackStage extends IdIndexScanStage {

    public IdHackStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
