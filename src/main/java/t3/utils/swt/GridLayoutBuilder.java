/*
 * Wraps one GridLayout, either new with SWT defaults or copied from a composite, and lets chained
 * setters change it before build() returns it. The preset starts are create() plus one setter:
 * createRow zeroes marginWidth and marginHeight, and spacedBuilder sets both spacings to 10. The
 * two-value margins set marginWidth and marginHeight, which SWT adds to the edge margins, so the
 * gap on each edge is the sum of both.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Fluent builder for SWT {@link GridLayout}. The four-value margin setters take the edges in the
 * order left, right, top, bottom; they add to the margin width and height.
 */
public class GridLayoutBuilder {

    /**
     * The only layout this builder writes; build() returns it, not a copy.
     */
    private final GridLayout layout;

    private GridLayoutBuilder(GridLayout layout) {
        this.layout = layout;
    }

    /** Starts from SWT's GridLayout defaults: one column, 5 px margins and spacing. */
    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder(new GridLayout());
    }

    /** Same start as {@link #create()}. */
    public static GridLayoutBuilder createDefault() {
        return create();
    }

    /** Same start as {@link #create()}. */
    public static GridLayoutBuilder defaults() {
        return create();
    }

    /** Same start as {@link #create()}. */
    public static GridLayoutBuilder builder() {
        return create();
    }

    /** A row nested in a parent that already has margins: starts with no margins. */
    public static GridLayoutBuilder createRow() {
        return create().margins(0, 0);
    }

    /** Starts with 10 px between cells instead of 5. */
    public static GridLayoutBuilder spacedBuilder() {
        return create().spacing(10, 10);
    }

    /** Starts from a copy of the composite's current GridLayout. */
    public static GridLayoutBuilder from(Composite composite) {
        // Throws ClassCastException if the composite's layout is not a GridLayout, and
        // NullPointerException on the field reads below if it has no layout.
        GridLayout old = (GridLayout) composite.getLayout();
        // The copy is a new object, so the composite's own layout does not change until the built
        // one is set on it.
        GridLayout copy = new GridLayout(old.numColumns, old.makeColumnsEqualWidth);
        copy.marginWidth = old.marginWidth;
        copy.marginHeight = old.marginHeight;
        copy.marginLeft = old.marginLeft;
        copy.marginRight = old.marginRight;
        copy.marginTop = old.marginTop;
        copy.marginBottom = old.marginBottom;
        copy.horizontalSpacing = old.horizontalSpacing;
        copy.verticalSpacing = old.verticalSpacing;
        return new GridLayoutBuilder(copy);
    }

    public GridLayoutBuilder columns(int count) {
        layout.numColumns = count;
        return this;
    }

    public GridLayoutBuilder numColumns(int count) {
        return columns(count);
    }

    public GridLayoutBuilder equalWidth(boolean equal) {
        layout.makeColumnsEqualWidth = equal;
        return this;
    }

    /**
     * Width applies to the left and right edges, height to top and bottom; e.g. margins(5, 0) with
     * marginLeft 3 leaves 8 px on the left.
     */
    public GridLayoutBuilder margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return this;
    }

    /** Sets the edge margins: left, right, top, bottom. */
    public GridLayoutBuilder margins(int left, int right, int top, int bottom) {
        // These add to marginWidth and marginHeight, which stay as they are; e.g.
        // create().margins(2, 0, 0, 0) gives 7 px on the left and 5 px on the other edges.
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return this;
    }

    /** Sets the edge margins: left, right, top, bottom. */
    public GridLayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    /** Sets the edge margins: left, right, top, bottom. */
    public GridLayoutBuilder marginEdges(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    /** Sets the edge margins: left, right, top, bottom. */
    public GridLayoutBuilder padding(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    /** Sets the edge margins: left, right, top, bottom. */
    public GridLayoutBuilder position(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    /** Sets the spacing between cells; SWT.DEFAULT keeps the current value on that axis. */
    public GridLayoutBuilder spacing(int horizontal, int vertical) {
        // SWT.DEFAULT works as a keep marker, so that value itself can never be set; e.g.
        // spacing(SWT.DEFAULT, 0) keeps the horizontal spacing and sets the vertical to 0.
        if (horizontal != SWT.DEFAULT) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical != SWT.DEFAULT) {
            layout.verticalSpacing = vertical;
        }
        return this;
    }

    /**
     * Returns the same GridLayout on every call; setters called later still change it.
     */
    public GridLayout build() {
        return layout;
    }
}
