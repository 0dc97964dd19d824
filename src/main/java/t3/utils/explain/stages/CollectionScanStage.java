/*
 * Stage that reads docsExamined from its plan document at construction and turns it into an
 * estimated scan cost through IndexStatsProvider, so the statistics lookup happens once per stage.
 * Its description is a CollectionScanDetail, preceded by a FilterDetail when the document carries
 * a filter.
 */
package t3.utils.explain.stages;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.CollationUtils;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.CollectionScanDetail;

public class CollectionScanStage extends FilterableStage implements IndexStatsProvider {
    private final String displayName;
    private final long docsExamined;
    private final long scanCost;

    public CollectionScanStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
        this.displayName = planStage.getNamespace();
        // -1 is the fallback when docsExamined is absent, which makes estimateScanCost return -1
        // without fetching any statistics.
        this.docsExamined = ((Number) CollationUtils.getNested(this.getDocument(), List.of("docsExamined"), Number.class, Integer.valueOf(-1))).longValue();
        this.scanCost = this.estimateScanCost(planStage.getDatabase(), planStage.getCollection(), this.docsExamined);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public long getYields() {
        return this.docsExamined;
    }

    public long getScanCost() {
        return this.scanCost;
    }

    @Override
    protected List createChildStages() {
        return Lists.newArrayList(new CollectionScanDetail(this));
    }
}
