/*
 * Static helpers that pass widget checks and deferred display-thread runs on to DisplayUtils.
 */
package t3.utils.swt;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Checks and display-thread runs for widgets.
 */
public final class SwtUtils {

    private SwtUtils() {
    }

    /** True if the widget is null or disposed. */
    public static boolean isUnusable(Widget widget) {
        return DisplayUtils.isDisposed(widget);
    }

    /**
     * Runs the task on the tree's display thread after the events waiting now, unless the tree is
     * gone by then.
     */
    public static void runOnTree(Tree tree, Runnable task) {
        DisplayUtils.asyncExec(tree, task);
    }
}
