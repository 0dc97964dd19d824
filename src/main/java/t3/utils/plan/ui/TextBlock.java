/*
 * Turns the laid-out stage trees into plain text. show walks each given tree depth first and
 * rebuilds the whole text, which getText returns until the next show or dispose.
 */
package t3.utils.plan.ui;

import java.util.List;

import t3.utils.plan.ui.factory.StageWidget;
import t3.utils.plan.ui.views.DefaultView;

/**
 * Shows a plan as text: each stage's lines, indented by its depth in the tree.
 */
public class TextBlock extends StageView implements StageWidget {

    private String text = "";

    public TextBlock() {
        super(null);
    }

    public String getText() {
        return text;
    }

    @Override
    public void show(List<StageLayoutNode> stages) {
        StringBuilder out = new StringBuilder();
        for (StageLayoutNode stage : stages) {
            append(out, stage, "");
        }
        text = out.toString();
    }

    private static void append(StringBuilder out, StageLayoutNode node, String indent) {
        if (node instanceof DefaultView) {
            List<String> lines = ((DefaultView) node).getLines();
            // The stage name comes first; getLines always gives at least that line, so get(0)
            // holds. Its other lines go four spaces further in, and each tree level adds two more,
            // so a depth-1 stage's counters start six spaces in.
            out.append(indent).append(lines.get(0)).append('\n');
            for (String line : lines.subList(1, lines.size())) {
                out.append(indent).append("    ").append(line).append('\n');
            }
        }
        // Children are visited even under nodes that are not a DefaultView, though such nodes add
        // no lines of their own.
        for (Object child : node.getChildren()) {
            append(out, (StageLayoutNode) child, indent + "  ");
        }
    }

    @Override
    public void dispose() {
        text = "";
    }
}
