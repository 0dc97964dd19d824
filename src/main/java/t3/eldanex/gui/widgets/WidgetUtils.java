/*
 * Static helpers that set GridData: a label keeps its own size at the start of its row, and a
 * control fills the row's width; both are centred vertically.
 */
package t3.eldanex.gui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Lays out the controls of the masking panels in their grids.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /** A label at its own size, centred in its row. */
    public static void layoutLabel(Label label) {
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    }

    /** A control that takes the width of its row. */
    public static void layoutControl(Control control) {
        // Grabs the spare width, so in a grid the control takes what the labels leave.
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
