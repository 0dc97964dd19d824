/*
 * Abstract factory for every view piece PlanViewer uses: root view, multi-stage editor, verbosity
 * renderer, stage container and one view per stage kind. It remembers its PlanViewer through
 * ViewerHolder, and attach hands that viewer to the parts it creates. The static helpers pick
 * concrete factories, and createDefaultFactory returns the ViewFactoryImpl built by createFactory.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.factory.BaseViewFactory;
import t3.utils.plan.ui.swt.ViewFactoryImpl;
import t3.utils.plan.ui.views.CollScanView;
import t3.utils.plan.ui.views.CountScanView;
import t3.utils.plan.ui.views.DefaultView;
import t3.utils.plan.ui.views.EofView;
import t3.utils.plan.ui.views.FetchView;
import t3.utils.plan.ui.views.GeoNearView;
import t3.utils.plan.ui.views.IdIndexView;
import t3.utils.plan.ui.views.SortView;
import t3.utils.plan.ui.views.SubPlanView;

public abstract class ViewFactory extends ViewerHolder {
    /**
     * The viewer is set in the constructor so attach works in every factory method.
     */
    public ViewFactory(PlanViewer planViewer) {
        setViewer(planViewer);
    }


    /**
     * Gives the holder this factory's viewer and returns the same holder, so a create method can
     * wrap its new object in one call.
     */
    protected ViewerHolder attach(ViewerHolder holder) {
        holder.setViewer(this.getViewer());
        return holder;
    }

    public abstract StageView createRootStage(Composite parent);

    public abstract MapReduceEditor createMultiStage();

    public abstract VerbosityRenderer createVerbosity();

    public abstract StageContainer createStageContainer();

    public abstract DefaultView createDefaultView(StageLayoutNode stage);

    public abstract CollScanView createCollScanView(StageLayoutNode stage);

    public abstract CountScanView createCountScanView(StageLayoutNode stage);

    public abstract FetchView createFetchView(StageLayoutNode stage);

    public abstract EofView createEofView(StageLayoutNode stage);

    public abstract SortView createSortView(StageLayoutNode stage);

    public abstract GeoNearView createGeoNearView(StageLayoutNode stage);

    public abstract IdIndexView createIdHackView(StageLayoutNode stage);

    public abstract SubPlanView createSubPlanView(StageLayoutNode stage);


    public static BaseViewFactory createBaseFactory(PlanViewer planViewer) {
        return new BaseViewFactory(planViewer);
    }

    public static ViewFactoryImpl createFactory(PlanViewer planViewer) {
        return new ViewFactoryImpl(planViewer);
    }

    /**
     * PlanViewer's Composite constructor uses this; it returns the same type as createFactory.
     */
    public static ViewFactory createDefaultFactory(PlanViewer planViewer) {
        return createFactory(planViewer);
    }
}
