/*
 * Stage costed against the "_id_" index: the constructor reads docsExamined and immediately
 * estimates cost from that index's size statistics through IndexStatsProvider. It overrides
 * describeStages directly rather than extending FilterableStage, so no FilterDetail is ever added.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.CollationUtils;
import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.IdIndexScanDetail;

public class IdIndexScanStage extends ExecutionStatsStage implements IndexStatsProvider {
    private final String displayName;
    private final long docsExamined;
    private final long scanCost;

    public IdIndexScanStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
        this.displayName = planStage.getNamespace();
        this.docsExamined = ((Number) CollationUtils.getNested(this.getDocument(), List.of("docsExamined"), Number.class, Integer.valueOf(-1))).longValue();
        // docsExamined serves as the entry count; with the -1 fallback, estimateIndexCost returns
        // -1 unchanged without a lookup.
        this.scanCost = this.estimateIndexCost(planStage.getDatabase(), planStage.getCollection(), "_id_", this.docsExamined);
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
    public List describeStages() {
        return List.of(new IdIndexScanDetail(this));
    }
}
