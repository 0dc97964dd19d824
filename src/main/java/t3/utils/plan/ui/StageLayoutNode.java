/*
 * Tree of positioned boxes for plan stages, with layout and hit testing that walk the tree through
 * a LayoutContext made by a VerbosityRenderer. layout handles a node before its children, in list
 * order; findAt tests children last-to-first before the node itself. Each node may carry a
 * PlanElement that descendants without their own inherit.
 */
package t3.utils.plan.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public abstract class StageLayoutNode extends ViewerHolder implements PlanElementSource {
    private StageLayoutNode parent;
    private List children = new ArrayList();

    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    /**
     * Kept apart from x and y; only getBounds reads it.
     */
    private Point location = null;

    private PlanElement element = null;

    protected StageLayoutNode(StageLayoutNode parent) {
        this.parent = parent;
    }


    public StageLayoutNode getParent() {
        return parent;
    }

    /**
     * Appending makes the node last to be laid out and first to be hit-tested; a node not yet
     * present is added anyway.
     */
    public void moveToFront(StageLayoutNode node) {
        children.remove(node);
        children.add(node);
    }

    public List getChildren() {
        return children;
    }


    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }


    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public int getRightEdge() {
        return x + width;
    }

    public int getBottomEdge() {
        return y + height;
    }



    public final void layout(VerbosityRenderer verbosityRenderer) {
        layoutWith(verbosityRenderer.createContext(this));
    }

    /**
     * Each child gets context.forChild(child) built from its parent's context, so the pre-order
     * walk passes derived contexts down.
     */
    private final void layoutWith(LayoutContext context) {
        layoutSelf(context);

        for (StageLayoutNode child : (List<StageLayoutNode>) children) {
            child.layoutWith(context.forChild(child));
        }
    }


    protected abstract void layoutSelf(LayoutContext context);


    public final StageLayoutNode findAt(VerbosityRenderer verbosityRenderer, int x, int y) {
        return findAtWith(verbosityRenderer.createContext(this), x, y);
    }

    /**
     * The deepest, latest child wins: of two overlapping children, the one added or moved to front
     * last is returned.
     */
    private final StageLayoutNode findAtWith(LayoutContext context, int x, int y) {
        for (StageLayoutNode child : (List<StageLayoutNode>) Lists.reverse(children)) {
            final StageLayoutNode walrusNode = child.findAtWith(context.forChild(child), x, y);
            if (walrusNode != null) {
                return walrusNode;
            }
        }

        // Coordinates go through the context into local ones; a LayoutException there counts as a
        // miss, not a failure.
        try {
            return acceptsHit(context, context.localX(x), context.localY(y)) ? this : null;
        } catch (LayoutException e) {
            return null;
        }
    }


    /**
     * Only grows: width 100 with child right edges 80 and 140 becomes 140, but children ending at
     * 60 leave it 100.
     */
    public void adjustSizeToChildren() {
        int rinitMaxWidth = getWidth();
        int rinitMaxHeight = getHeight();

        for (StageLayoutNode child : (List<StageLayoutNode>) getChildren()) {
            rinitMaxWidth = Math.max(rinitMaxWidth, child.getRightEdge());
            rinitMaxHeight = Math.max(rinitMaxHeight, child.getBottomEdge());
        }

        setWidth(rinitMaxWidth);
        setHeight(rinitMaxHeight);
    }



    /**
     * The default accepts every point, so a node that keeps it is hit whenever the search reaches
     * it.
     */
    protected boolean acceptsHit(LayoutContext context, int x, int y) {
        return true;
    }


    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }


    /**
     * Needs setLocation first, since location starts null.
     */
    public Rectangle getBounds() {
        return new Rectangle(location.x, location.y, width, height);
    }


    /**
     * Walks up the parents; null when neither the node nor any ancestor has an element.
     */
    @Override
    public PlanElement getPlanElement() {
        if (element != null) {
            return element;
        }

        if (parent != null) {
            return parent.getPlanElement();
        }

        return null;
    }

    public void setElement(PlanElement element) {
        this.element = element;
    }

    public StageLayoutNode getSelf() {
        return this;
    }
}
