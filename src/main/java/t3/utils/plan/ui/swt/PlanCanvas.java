/*
 * Draws the laid-out stage trees on a canvas inside a scrolled composite. show keeps a copy of the
 * stages, sizes the canvas to the trees' furthest edges and asks for a repaint. The paint listener
 * then draws each tree depth first: a box, its lines, and a connector to each child.
 */
package t3.utils.plan.ui.swt;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.StageLayoutNode;
import t3.utils.plan.ui.StageView;
import t3.utils.plan.ui.VerbosityRenderer;
import t3.utils.plan.ui.factory.StageWidget;
import t3.utils.plan.ui.views.CollScanView;
import t3.utils.plan.ui.views.DefaultView;

/**
 * Draws a plan: each stage a box with its lines, a line from each box down to its inputs;
 * collection scans framed in red. Scrolls when the plan is larger than the window.
 */
public class PlanCanvas extends StageView implements StageWidget {

    private final ScrolledComposite scroll;
    private final Canvas canvas;
    /**
     * Empty until the first show, so a paint before then draws nothing.
     */
    private List<StageLayoutNode> stages = List.of();

    public PlanCanvas(Composite parent) {
        super(parent);
        scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        // With double buffering, each repaint is drawn off screen first and then shown at once.
        canvas = new Canvas(scroll, SWT.DOUBLE_BUFFERED);
        canvas.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        scroll.setContent(canvas);
        canvas.addPaintListener(e -> {
            for (StageLayoutNode stage : stages) {
                draw(e.gc, stage);
            }
        });
    }

    @Override
    public void show(List<StageLayoutNode> stages) {
        // Copied because VerbosityRenderer clears its own list at its next begin.
        this.stages = List.copyOf(stages);
        int width = 0;
        int height = 0;
        for (StageLayoutNode stage : stages) {
            width = Math.max(width, right(stage));
            height = Math.max(height, bottom(stage));
        }
        // The canvas reaches the furthest right and bottom edge of any box, plus one MARGIN, so
        // the scrolled composite can scroll to the last box.
        canvas.setSize(width + VerbosityRenderer.MARGIN, height + VerbosityRenderer.MARGIN);
        canvas.redraw();
    }

    private static int right(StageLayoutNode node) {
        // A tree's extent is the largest edge found, recursively, among the node and all its
        // descendants.
        int edge = node.getRightEdge();
        for (Object child : node.getChildren()) {
            edge = Math.max(edge, right((StageLayoutNode) child));
        }
        return edge;
    }

    private static int bottom(StageLayoutNode node) {
        int edge = node.getBottomEdge();
        for (Object child : node.getChildren()) {
            edge = Math.max(edge, bottom((StageLayoutNode) child));
        }
        return edge;
    }

    private void draw(GC gc, StageLayoutNode node) {
        // Collection scans get a red frame and every other stage a dark blue one; the colour is
        // then set back to black for the text.
        gc.setForeground(canvas.getDisplay().getSystemColor(node instanceof CollScanView ? SWT.COLOR_RED : SWT.COLOR_DARK_BLUE));
        gc.drawRoundRectangle(node.getX(), node.getY(), node.getWidth(), node.getHeight(), 8, 8);
        gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        if (node instanceof DefaultView) {
            List<String> lines = ((DefaultView) node).getLines();
            for (int i = 0; i < lines.size(); i++) {
                // Line i is drawn PAD in from the box's corner and i times LINE lower, so line
                // index 2 of a box at y 68 is drawn at y 108.
                gc.drawText(lines.get(i), node.getX() + DefaultView.PAD, node.getY() + DefaultView.PAD + i * DefaultView.LINE, true);
            }
        }
        for (Object next : node.getChildren()) {
            StageLayoutNode child = (StageLayoutNode) next;
            // The connector runs down from the parent's bottom edge, PAD right of its left side,
            // to the child's vertical middle, then right to the child's left edge. Example: parent
            // at x 10, child at y 68 with height 46: down to y 91 at x 16, then across to x 42.
            int x = node.getX() + DefaultView.PAD;
            int y = child.getY() + child.getHeight() / 2;
            gc.drawLine(x, node.getBottomEdge(), x, y);
            gc.drawLine(x, y, child.getX(), y);
            draw(gc, child);
        }
    }

    @Override
    public void dispose() {
        // Disposing the scrolled composite also disposes the canvas it contains.
        scroll.dispose();
    }
}
