/*
 * Stage that reads limitAmount from its plan document and chooses its detail list from that value.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.CollationUtils;
import t3.utils.plan.ExecutionStatsStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.LimitDetail;
import t3.utils.explain.stages.details.SkipDetail;

public class LimitStage extends ExecutionStatsStage {
    /**
     * Initialized after the super constructor has stored the document; 0 when limitAmount is
     * absent.
     */
    private final long limitAmount = ((Number) CollationUtils.getNested(this.getDocument(), List.of("limitAmount"), Number.class, Long.valueOf(0L))).longValue();

    public LimitStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
    }

    public long getLimitAmount() {
        return this.limitAmount;
    }

    @Override
    public List describeStages() {
        List stages;
        // limitAmount 5 gives [SkipDetail, LimitDetail]; 0, a missing value or a negative one
        // gives only [LimitDetail]. Both lists are immutable.
        if (this.getLimitAmount() > 0L) {
            stages = List.of(
                    new SkipDetail(this),
                    new LimitDetail(this)
            );
        } else {
            stages = List.of(new LimitDetail(this));
        }
        return stages;
    }
}
