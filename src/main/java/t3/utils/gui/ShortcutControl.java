/*
 * A canvas drawn as a push control whose label is its text, followed by the text of an accelerator
 * when one is set to show. A paint listener draws the label, and a left-button release on the
 * enabled control sends a Selection event to the listeners added for it. Both setters rebuild the
 * label and redraw. computeSize measures the same label plus a fixed padding on each side, so
 * changing the text or hint also changes the preferred size the parent layout sees.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A push control that shows its text followed by the key combination that also presses it.
 * Pressing it sends a selection event to its listeners.
 */
public class ShortcutControl extends Canvas {

    /**
     * Pixels kept between the label and each edge; the paint listener and computeSize both use it.
     */
    private static final int PADDING = 6;

    private String text = "";
    private String hint = "";

    public ShortcutControl(Composite parent, int style) {
        super(parent, style);
        // The label is drawn at the padding offset with a transparent background, so the canvas
        // background shows behind it.
        addListener(SWT.Paint, e -> e.gc.drawText(getLabel(), PADDING, PADDING, true));
        addListener(SWT.MouseUp, e -> {
            // Only the left button counts, and a disabled control ignores clicks.
            if (isEnabled() && e.button == 1) {
                // The event is sent empty; listeners learn of the press only from its type.
                notifyListeners(SWT.Selection, new Event());
            }
        });
    }

    public void setText(String text) {
        // Null is kept as "", so getLabel never joins a null.
        this.text = text == null ? "" : text;
        redraw();
    }

    /**
     * Shows the accelerator after the text; with show false, or no accelerator, only the text.
     */
    public void setAcceleratorHint(int accelerator, boolean show) {
        // An accelerator of 0 means none, so no hint is shown even with show true; JFace turns a
        // non-zero value into its readable key text.
        hint = show && accelerator != 0 ? LegacyActionTools.convertAccelerator(accelerator) : "";
        redraw();
    }

    private String getLabel() {
        // Two spaces part the text from the hint; with no hint the label is the text alone.
        return hint.isEmpty() ? text : text + "  " + hint;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // The width and height hints are ignored: the size is the label's extent plus padding, so
        // a 50×15 label gives 62×27.
        Point size = textExtent(getLabel());
        return new Point(size.x + 2 * PADDING, size.y + 2 * PADDING);
    }

    private Point textExtent(String label) {
        // A GC holds a native resource, so one is made for each measurement and always disposed in
        // the finally block.
        GC gc = new GC(this);
        try {
            return gc.textExtent(label);
        } finally {
            gc.dispose();
        }
    }
}
