/*
 * Builds and lays out one stage's box from its PlanStage. getLines derives the text, and
 * layoutSelf sizes the box from that text, indents it by tree depth and takes the next free row
 * from the shared LayoutContext. The stage must be set before layout or drawing, because getLines
 * reads it.
 */
package t3.utils.plan.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.eclipse.swt.graphics.Point;

import t3.utils.plan.AbstractStageSample;
import t3.utils.plan.NamedStage;
import t3.utils.plan.PlanStage;
import t3.utils.plan.ui.LayoutContext;
import t3.utils.plan.ui.StageLayoutNode;
import t3.utils.plan.ui.VerbosityRenderer;

/**
 * The box of one stage: its name, the lines that describe it and the counters the server
 * measured; laid out one row below the previous stage, one step right of its parent.
 */
public class DefaultView extends StageLayoutNode {

    /** Pixels of a line of text, of a character, of the padding and of a tree level. */
    public static final int LINE = 17;
    private static final int CHAR = 8;
    public static final int PAD = 6;
    private static final int INDENT = 32;

    private PlanStage stage;

    public DefaultView(StageLayoutNode parent) {
        super(parent);
    }

    public PlanStage getStage() {
        return stage;
    }

    public void setStage(PlanStage stage) {
        this.stage = stage;
    }

    /** The stage's name (and message), its description lines, then its measured counters. */
    public List<String> getLines() {
        List<String> lines = new ArrayList<>();
        // A NamedStage gives its own name. Otherwise the document's "stage" field is used, and the
        // class's simple name when that field is missing.
        String name = stage instanceof NamedStage ? ((NamedStage) stage).getName() : stage.getDocument().getString("stage");
        lines.add((name != null ? name : stage.getClass().getSimpleName())
                + (stage.getMessage().isEmpty() ? "" : " (" + stage.getMessage() + ")"));
        // Each finished sample's text becomes a line of its own; null and empty texts are skipped.
        for (Object sample : stage.finishStages()) {
            String text = ((AbstractStageSample) sample).getText();
            if (text != null && !text.isEmpty()) {
                lines.add(text);
            }
        }
        // Counters share one line in a fixed order, and negative values are left out. For example,
        // returned 3, docs -1, keys 5 and ms 0 give "returned: 3, keys examined: 5, ms: 0". When
        // no counter is left, no line is added.
        StringJoiner counters = new StringJoiner(", ");
        counter(counters, "returned", stage.getNReturned());
        counter(counters, "docs examined", stage.getDocsExamined());
        counter(counters, "keys examined", stage.getKeysExamined());
        counter(counters, "ms", stage.getExecutionTimeMillis());
        if (counters.length() > 0) {
            lines.add(counters.toString());
        }
        return lines;
    }

    private static void counter(StringJoiner counters, String name, long value) {
        if (value >= 0) {
            counters.add(name + ": " + value);
        }
    }

    @Override
    protected void layoutSelf(LayoutContext context) {
        List<String> lines = getLines();
        // Width is the longest line's length times CHAR plus padding on each side, and height is
        // the number of lines times LINE plus padding. Three lines, the longest 20 characters,
        // give a box 172 wide and 63 high.
        setWidth(lines.stream().mapToInt(String::length).max().orElse(0) * CHAR + 2 * PAD);
        setHeight(lines.size() * LINE + 2 * PAD);
        // A depth-0 box sits at x 10, and each level down the tree moves it 32 further right.
        setX(VerbosityRenderer.MARGIN + context.getDepth() * INDENT);
        // The row is taken after the height is known, because the next row starts that height plus
        // the gap below this one.
        setY(context.takeRow(getHeight()));
        setLocation(new Point(getX(), getY()));
    }

    @Override
    protected boolean acceptsHit(LayoutContext context, int x, int y) {
        // x and y are relative to the box's corner; points on the right and bottom edges fall
        // outside.
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }
}
