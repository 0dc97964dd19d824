/*
 * Filterable stage that records the context namespace and describes itself with a NamespaceDetail,
 * with FilterableStage putting a FilterDetail in front when a filter is present.
 */
package t3.utils.explain.stages;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.NamespaceDetail;

public class CollectionStage extends FilterableStage {
    private final String namespace;

    public CollectionStage(PlanParseContext planStage, Document document) {
        super(planStage, document);
        this.namespace = planStage.getNamespace();
    }

    public String getNamespace() {
        return this.namespace;
    }

    @Override
    protected List createChildStages() {
        // Returns a mutable list because FilterableStage may insert into it.
        return Lists.newArrayList(new NamespaceDetail(this));
    }
}
