/*
 * Builds each tree label as a StyledString from a StatsNode. The label is the alias or name,
 * greyed when the node is excluded, then a counter for a loaded container, then the node's labels
 * as decoration. getText returns the same string without styles.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;

/**
 * Labels of the connection tree: a node's label and icon, the item count of a folder once read,
 * the node's labels in brackets, and excluded nodes greyed out.
 */
public class NodeLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }

    @Override
    public StyledString getStyledText(Object element) {
        StatsNode node = (StatsNode) element;
        StyledString text = node.isExcluded()
                ? new StyledString(node.getDocument(), StyledString.QUALIFIER_STYLER)
                : new StyledString(node.getDocument());
        // The count appears only after the folder's children were read; for example, a loaded
        // folder of three items named "Collections" reads "Collections (3)".
        if (node instanceof ContainerItem<?> folder && folder.isLoaded()) {
            text.append(" (" + folder.getCount() + ")", StyledString.COUNTER_STYLER);
        }
        if (!node.getLabels().isEmpty()) {
            // For example, labels ["prod", "eu"] append " [prod, eu]".
            text.append(" [" + String.join(", ", node.getLabels()) + "]", StyledString.DECORATIONS_STYLER);
        }
        return text;
    }

    @Override
    public Image getImage(Object element) {
        return IconLoader.load(((StatsNode) element).getIcon());
    }
}
