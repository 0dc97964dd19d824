/*
 * Filterable stage that reads a direction and docsExamined from its plan document and estimates a
 * scan cost from docsExamined and collection statistics, once, in the constructor. Its description
 * is a DirectionalScanDetail, with a FilterDetail first when a filter is present.
 */
package t3.utils.explain.stages;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.CollationUtils;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.DirectionalScanDetail;

public class DirectionalScanStage extends FilterableStage implements IndexStatsProvider {
    private final String displayName;
    private final String direction;
    private final long docsExamined;
    private final long scanCost;

    public DirectionalScanStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
        this.displayName = planStage.getNamespace();
        // May be null when the document has no direction; isForward treats that as forward.
        this.direction = this.getDocument().getString("direction");
        this.docsExamined = ((Number) CollationUtils.getNested(this.getDocument(), List.of("docsExamined"), Number.class, Integer.valueOf(-1))).longValue();
        this.scanCost = this.estimateScanCost(planStage.getDatabase(), planStage.getCollection(), this.docsExamined);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Only a null direction or exactly "forward" counts as forward, so "backward" or any other
     * string gives false.
     */
    public boolean isForward() {
        return this.direction == null || this.direction.equals("forward");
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
        return Lists.newArrayList(new DirectionalScanDetail(this));
    }
}
