/*
 * View factory whose widgets and root stage are plain TextBlock instances, created fresh on every
 * call with the parent composite ignored; PlanViewer's no-argument constructor uses it to render
 * without a window.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.factory.BaseViewFactory;
import t3.utils.plan.ui.factory.StageWidget;

public class DefaultViewFactory extends BaseViewFactory {
    public DefaultViewFactory(PlanViewer planViewer) {
        super(planViewer);
    }

    public TextBlock createDefaultStage(Composite parent) {
        return new TextBlock();
    }

    @Override
    public StageWidget createWidget(Composite parent) {
        return createDefaultStage(parent);
    }

    @Override
    public StageView createRootStage(Composite parent) {
        return createDefaultStage(parent);
    }
}
