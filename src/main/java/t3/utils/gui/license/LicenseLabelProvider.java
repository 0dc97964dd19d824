/*
 * Labels category nodes in a tree column with their name. Top-level nodes (those without a parent)
 * use the bold default font and nested nodes the regular default font. Both casts assume every
 * element is a CategoryNode.
 */
package t3.utils.gui.license;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;

import t3.utils.gui.preferences.sections.CategoryNode;

class LicenseLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        return ((CategoryNode)element).getName();
    }

    @Override
    public Font getFont(Object element) {
        CategoryNode node = (CategoryNode)element;
        if (node.hasParent()) {
            return JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
        } else {
            return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        }
    }
}
