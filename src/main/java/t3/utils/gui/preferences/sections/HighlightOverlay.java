/*
 * Marks a control as a search hit by toggling a flag that a HighlightPainter, registered on the
 * control's parent, reads when the parent paints. Setting the flag does not itself repaint, so the
 * border appears or disappears on the parent's next paint.
 */
package t3.utils.gui.preferences.sections;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class HighlightOverlay
{
    final Control control;
    private final Composite container;
    boolean highlighted = false;
    private PaintListener painter = new HighlightPainter(this);

    public HighlightOverlay(Control target, Composite source)
    {
        this.control = target;
        this.container = source;
        // The painter goes on the parent because the border is drawn just outside the control's
        // bounds, in the parent's coordinates.
        control.getParent().addPaintListener(painter);
    }


    public void setHighlighted(boolean hl)
    {
        highlighted = hl;
    }


    public boolean isHighlighted()
    {
        return highlighted;
    }


    @SuppressWarnings("unused")
    private Rectangle computeBounds()
    {
        Rectangle controlBounds = control.getBounds();
        int x = controlBounds.x;
        int y = controlBounds.y;
        int w = controlBounds.width;
        int h = controlBounds.height;
        Control parent = (Control) control.getParent();
        Rectangle parentBounds = parent.getBounds();
        x += parentBounds.x;
        y += parentBounds.y;

        return new Rectangle(x, y, w, h);
    }


    public Control getControl()
    {
        return control;
    }
}
