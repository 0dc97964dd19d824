/*
 * Subclasses call attachOutputView once their text view exists; setFocus then moves the focus into
 * that view's text widget.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.DisplayUtils;

/**
 * A tab of the shell's result folder that shows its text in an {@link OutputView}, which takes
 * the focus given to the tab.
 */
abstract class ShellTabBase extends Composite {

    private OutputView attached;

    ShellTabBase(Composite parent, int style) {
        super(parent, style);
    }

    /** Makes the view the one that takes the tab's focus. */
    void attachOutputView(OutputView view) {
        this.attached = view;
    }

    @Override
    public boolean setFocus() {
        // Falls back to the composite's own focus when the attached view is disposed.
        if (!DisplayUtils.isDisposed(attached)) {
            return attached.getSourceViewer().getTextWidget().setFocus();
        }
        return super.setFocus();
    }
}
