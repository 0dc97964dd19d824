/*
 * Static helper only; the private constructor keeps it from being instantiated.
 */
package t3.eldanex.gui.intellishell.util;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.DisplayUtils;

/**
 * Keeps a check tool item's state in line with a setting.
 */
public final class PinUpdater {

    private PinUpdater() {
    }

    /** A task that sets the item's check state to the setting's value, unless the item is gone. */
    public static Runnable bind(ToolItem item, BooleanSupplier pinned) {
        // The setting is read each time the task runs, so one task can be rerun after every
        // change; a disposed item is skipped, as SWT throws on disposed widgets.
        return () -> {
            if (!DisplayUtils.isDisposed(item)) {
                item.setSelection(pinned.getAsBoolean());
            }
        };
    }
}
