/*
 * Carries one stage's place during layout: its depth in the tree and a one-element array holding
 * the top of the next free row. forChild passes the same array on, so a root's context and all its
 * descendants draw rows from one counter, and rows go out in the order takeRow is called.
 */
package t3.utils.plan.ui;

/**
 * Where a stage is laid out: its depth in the plan's tree (each level one step to the right) and
 * the next free row, shared by all stages of one rendering, so every stage gets a row of its own.
 */
public class LayoutContext {

    private static final int GAP = 12;

    private final StageLayoutNode node;
    private final int depth;
    /**
     * Shared by reference with the renderer and every context made from it; changing the number in
     * this array moves every later row.
     */
    private final int[] nextY;

    LayoutContext(StageLayoutNode node, int depth, int[] nextY) {
        this.node = node;
        this.depth = depth;
        this.nextY = nextY;
    }

    public LayoutContext forChild(StageLayoutNode child) {
        return new LayoutContext(child, depth + 1, nextY);
    }

    public int getDepth() {
        return depth;
    }

    /** The point's x relative to the stage's left edge. */
    public int localX(int x) {
        return x - node.getX();
    }

    public int localY(int y) {
        return y - node.getY();
    }

    /** Takes the next free row for a stage of the given height; gives the row's top. */
    public int takeRow(int height) {
        // Example: with nextY at 10, a stage 46 high gets row 10 and leaves 68 for the next one
        // (46 plus GAP 12).
        int y = nextY[0];
        nextY[0] += height + GAP;
        return y;
    }
}
