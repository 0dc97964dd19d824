package t3.utils.plan.ui;

import t3.utils.plan.PlanStage;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.stages.CollScanStage;
import t3.utils.plan.stages.CountScanStage;
import t3.utils.plan.stages.EofStage;
import t3.utils.plan.stages.FetchStage;
import t3.utils.plan.stages.GeoNear2dStage;
import t3.utils.plan.stages.IdHackStage;
import t3.utils.plan.stages.SubPlanStage;
import t3.utils.explain.stages.SortStage;
import t3.utils.plan.ui.views.DefaultView;

/**
 * Lays the viewer's plan out as views: one view per stage, made by the viewer's factory for the
 * kind of stage, each stage's inputs the children of its view.
 */
public class MapReduceEditor extends ViewerHolder {

    private DefaultView root;

    /** Builds the views of the viewer's plan and puts the top one in the container. */
    public void attachContainer(StageContainer container) {
        QueryPlan plan = getViewer().getPlan();
        root = plan == null || plan.getStage() == null ? null : build(null, plan.getStage());
        if (root != null) {
            container.addStage(root);
        }
    }

    /** The view of the plan's top stage, or null when the plan has no stage. */
    public DefaultView getRoot() {
        return root;
    }

    private DefaultView build(StageLayoutNode parent, PlanStage stage) {
        ViewFactory factory = getViewer().getFactory();
        DefaultView view;
        if (stage instanceof CollScanStage) {
            view = factory.createCollScanView(parent);
        } else if (stage instanceof CountScanStage) {
            view = factory.createCountScanView(parent);
        } else if (stage instanceof FetchStage) {
            view = factory.createFetchView(parent);
        } else if (stage instanceof EofStage) {
            view = factory.createEofView(parent);
        } else if (stage instanceof SortStage) {
            view = factory.createSortView(parent);
        } else if (stage instanceof GeoNear2dStage) {
            view = factory.createGeoNearView(parent);
        } else if (stage instanceof IdHackStage) {
            view = factory.createIdHackView(parent);
        } else if (stage instanceof SubPlanStage) {
            view = factory.createSubPlanView(parent);
        } else {
            view = factory.createDefaultView(parent);
        }
        view.setStage(stage);
        if (parent != null) {
            parent.getChildren().add(view);
        }
        for (Object child : stage.getChildren()) {
            build(view, (PlanStage) child);
        }
        return view;
    }
}
