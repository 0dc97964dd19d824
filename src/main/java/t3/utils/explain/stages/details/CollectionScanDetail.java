/*
 * Describes a collection scan as one line, such as "Collection scan of c, 1200 documents examined,
 * est. 48000 bytes read"; a negative count or cost leaves that part out.
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.CollectionScanStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The collection a full scan read, with the documents it examined and the bytes that cost.
 */
public class CollectionScanDetail extends AbstractStageSample {

    public CollectionScanDetail(CollectionScanStage stage) {
        super(stage, "Collection scan of " + stage.getDisplayName() + DetailText.count(stage.getDocsExamined(),
                "documents examined") + DetailText.cost(stage.getScanCost()));
    }
}
