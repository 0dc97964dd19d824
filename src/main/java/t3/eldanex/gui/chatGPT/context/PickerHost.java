/*
 * Holds the picker area's expanded flag and its expand and collapse callbacks, which the owning
 * panel sets.
 */
package t3.eldanex.gui.chatGPT.context;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The context picker's area of the chat panel: the open tabs with a check box each, shown while
 * expanded. The chat panel fills it on expand and hides it on collapse.
 */
class PickerHost extends Composite {
    /**
     * Flipped by the owning panel before the expand or collapse callback runs.
     */
    boolean expanded;
    Runnable onExpand;
    Runnable onCollapse;

    PickerHost(Composite parent) {
        super(parent, SWT.NONE);
    }
}
