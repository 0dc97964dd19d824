/*
 * An input dialog prefilled with the node's labels joined by a comma and a space. getLabels splits
 * the edited text back into a list.
 */
package eldanex.gui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.tree.StatsNode;

/**
 * Asks for a tree node's labels, separated by commas, starting from the labels it has.
 */
class LabelsDialog extends InputDialog {

    LabelsDialog(Shell shell, StatsNode node) {
        // The last argument is a null validator, so any text, even empty text, can be confirmed.
        super(shell, "Labels", "Labels for " + node.getName() + ", separated by commas:",
                String.join(", ", node.getLabels()), null);
    }

    /**
     * @return The labels entered, each once, without blanks around them; empty ones left out.
     */
    List<String> getLabels() {
        // Example: " a, b,,a " gives [a, b]. The empty piece between the commas is dropped and the
        // second a is removed, while first occurrences keep their order.
        return Arrays.stream(getValue().split(",")).map(String::trim).filter(label -> !label.isEmpty()).distinct()
                .toList();
    }
}
