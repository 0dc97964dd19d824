/*
 * Named stage that describes itself with one FieldRefDetail carrying its name without a leading
 * dollar sign.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.NamedStage;
import t3.utils.plan.PlanParseContext;
import t3.utils.explain.stages.details.FieldRefDetail;

public class FieldRefStage extends NamedStage {
    public FieldRefStage(PlanParseContext planStage, String name, Document document) {
        super(planStage, name, document);
    }

    @Override
    public List describeStages() {
        String name = this.getName();
        // Only one "$" is removed: "$price" becomes "price", while "$$x" becomes "$x".
        if (name.startsWith("$")) {
            name = name.substring(1);
        }
        return List.of(new FieldRefDetail(name, this));
    }
}
