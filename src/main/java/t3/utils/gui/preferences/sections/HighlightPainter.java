/*
 * Paint listener that draws a rounded border around the overlay's control on the parent's canvas,
 * only while the overlay is highlighted.
 */
package t3.utils.gui.preferences.sections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.swt.DisplayUtils;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;

class HighlightPainter implements PaintListener
{
    final HighlightOverlay overlay;

    HighlightPainter(HighlightOverlay overlay)
    {
        this.overlay = overlay;
    }

    @Override
    public void paintControl(PaintEvent e)
    {
        if (!overlay.highlighted)
            return;

        Rectangle bounds = overlay.control.getBounds();

        e.gc.setAntialias(SWT.ON);
        e.gc.setLineStyle(SWT.LINE_SOLID);
        e.gc.setLineWidth(2);
        e.gc.setForeground(Theme.getColorOrDefault("search-highlight-border", ColorUtil.color(229, 207, 129)));

        // The rectangle grows by 4 scaled units and is shifted back by 2, leaving an even margin
        // on each side: at unit scaling, control bounds (10, 20, 100, 30) are drawn as (8, 18,
        // 104, 34).
        int widthIncrease = DisplayUtils.scaleX(4);
        int heightIncrease = DisplayUtils.scaleY(4);
        bounds.width += widthIncrease;
        bounds.height += heightIncrease;
        e.gc.drawRoundRectangle(bounds.x - DisplayUtils.scaleX(2), bounds.y - DisplayUtils.scaleY(2), bounds.width, bounds.height, DisplayUtils.scaleX(10), DisplayUtils.scaleY(10));
    }
}
