/*
 * The same factory as BaseViewFactory, except that createWidget gives a PlanCanvas. The root stage
 * therefore draws boxes in the given composite instead of building text.
 */
package t3.utils.plan.ui.swt;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.PlanViewer;
import t3.utils.plan.ui.factory.BaseViewFactory;
import t3.utils.plan.ui.factory.StageWidget;

/**
 * The factory of a plan viewer in a window: its root stage draws the plan's boxes on a canvas.
 */
public class ViewFactoryImpl extends BaseViewFactory {

    public ViewFactoryImpl(PlanViewer planViewer) {
        super(planViewer);
    }

    @Override
    public StageWidget createWidget(Composite parent) {
        return new PlanCanvas(parent);
    }
}
