/*
 * Gathers node and value pairs of shuffled fields during a run, then permutes the values among the
 * nodes, so every collected value lands on some node and no new value is made up.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import app.utils.document.DocumentNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.execution.MaskingContext;

/**
 * The shuffling masker of a run: collects the shuffled fields' nodes and values, then gives each
 * node one of the collected values in random order.
 */
public class MaskerRegistry {

    private final List<DocumentNode> nodes = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    /**
     * Must be set before applyAll; clear keeps it.
     */
    private BiConsumer<DocumentNode, Object> valueSetter;

    public void setValueSetter(BiConsumer<DocumentNode, Object> valueSetter) {
        this.valueSetter = valueSetter;
    }

    public void collect(DocumentNode node, Object value) {
        nodes.add(node);
        values.add(value);
    }

    /** Shuffles the collected values over the collected nodes. */
    public void applyAll(MaskingContext context) {
        // Shuffling a copy leaves the collected order intact, and Collections.shuffle draws on a
        // default random source. Example: nodes A, B, C with values 1, 2, 3 may end as A=3, B=1,
        // C=2.
        List<Object> shuffled = new ArrayList<>(values);
        Collections.shuffle(shuffled);
        for (int i = 0; i < nodes.size(); i++) {
            valueSetter.accept(nodes.get(i), shuffled.get(i));
        }
    }

    public void clear() {
        nodes.clear();
        values.clear();
    }
}
