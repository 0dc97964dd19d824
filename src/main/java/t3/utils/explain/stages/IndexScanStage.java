/*
 * Filterable stage that reads indexName, direction and keysExamined from its plan document and
 * estimates the index cost once in the constructor from that index's statistics. Its description
 * is an IndexCostDetail, preceded by a FilterDetail when a filter is present.
 */
package t3.utils.explain.stages;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.CollationUtils;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.IndexCostDetail;

public class IndexScanStage extends FilterableStage implements IndexStatsProvider {
    private final String displayName;
    private final String direction;
    private final long keysExamined;
    private final long indexCost;

    public IndexScanStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
        String indexName = this.getDocument().getString("indexName");
        // For namespace "db.users" and index "age_1" this gives "db.users.age_1".
        this.displayName = String.format("%s.%s", planStage.getNamespace(), indexName);
        this.direction = this.getDocument().getString("direction");
        // -1 is the fallback; estimateIndexCost returns non-positive counts unchanged, so a
        // missing value yields a cost of -1.
        this.keysExamined = ((Number) CollationUtils.getNested(this.getDocument(), List.of("keysExamined"), Number.class, Long.valueOf(-1L))).longValue();
        this.indexCost = this.estimateIndexCost(planStage.getDatabase(), planStage.getCollection(), indexName, this.keysExamined);
    }

    public boolean isForward() {
        return this.direction == null || this.direction.equals("forward");
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Reports keysExamined, not docsExamined, as this stage's need-yield count.
     */
    @Override
    public long getNeedYield() {
        return this.keysExamined;
    }

    public long getIndexCost() {
        return this.indexCost;
    }

    @Override
    protected List createChildStages() {
        return Lists.newArrayList(new IndexCostDetail(this));
    }
}
