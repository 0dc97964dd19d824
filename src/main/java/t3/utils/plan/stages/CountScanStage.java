/*
 * Binds COUNT_SCAN to the shared index-scan node; all parsing and pricing come unchanged from that
 * parent.
 */
package t3.utils.plan.stages;

import org.bson.Document;

import t3.utils.explain.stages.IndexScanStage;
import t3.utils.plan.PlanParseContext;

/**
 * The server counted index keys (COUNT_SCAN), priced by the index size.
 */
public class CountScanStage extends IndexScanStage {

    public CountScanStage(PlanParseContext context, Document document) {
        super(context, document);
    }
}
