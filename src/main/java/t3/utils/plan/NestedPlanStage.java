package t3.utils.plan;

import java.util.List;

import org.bson.Document;

class NestedPlanStage extends QueryPlan {
    NestedPlanStage(Document planStage, PlanParseContext context) {
        super(planStage);

        // When this is null, the winning plan is parsed instead, with failure mode active for the whole call.
        Document executionStage = planStage.getEmbedded(List.of("executionStats", "executionStages"), Document.class);

        // without execution stats the stage is parsed in failure mode
        if (executionStage == null) {
            context.enterFailure();
        }
        // Failure mode wraps the namespace scope. The namespace is popped before failure mode is
        // exited.
        try {
            String namespace = planStage.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
            if (namespace != null) {
                context.pushNamespace(namespace);
            }
            try {
                setStage(PlanStage.parse(context, executionStage != null ? executionStage
                        : planStage.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class)));
            } finally {
                if (namespace != null) {
                    context.popNamespace();
                }
            }
        } finally {
            // This repeats the entry condition, so exitFailure runs only when enterFailure did.
            if (executionStage == null) {
                context.exitFailure();
            }
        }
    }
}
