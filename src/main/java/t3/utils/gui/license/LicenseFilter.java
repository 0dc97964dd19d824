/*
 * Decides which category nodes stay visible in a JFace tree viewer, using the license manager
 * view's selectedNodes and selectedPages sets. A node is kept when it, any ancestor or any
 * descendant is selected, either directly or through its page. A match therefore keeps both its
 * path to the root and its whole subtree visible. Elements that are not CategoryNode are hidden.
 */
package t3.utils.gui.license;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.gui.preferences.sections.CategoryNode;

class LicenseFilter extends ViewerFilter {

    /**
     * Shared view whose selection sets are read on each select call rather than copied here.
     */
    final LicenseManagerView licenseManager;

    LicenseFilter(LicenseManagerView licenseManager) {
        this.licenseManager = licenseManager;
    }

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof CategoryNode) {
            CategoryNode node = (CategoryNode)element;

            if (licenseManager.selectedNodes.contains(node)) {
                return true;
            }

            if (licenseManager.selectedPages.contains(node.getPage())) {
                return true;
            }

            // Walks up to the root, testing each ancestor the same two ways; the loop ends when
            // getParent returns null.
            if (node.hasParent()) {
                CategoryNode parent = node.getParent();
                while (parent != null) {
                    if (licenseManager.selectedNodes.contains(parent)) {
                        return true;
                    }
                    if (licenseManager.selectedPages.contains(parent.getPage())) {
                        return true;
                    }
                    parent = parent.getParent();
                }
            }

            // Depth-first search of all descendants using an explicit stack instead of recursion,
            // stopping at the first selected child.
            if (node.hasChildren()) {
                boolean selected = false;
                Deque<CategoryNode> stack = new ArrayDeque<>(node.getChildren());
                while(!stack.isEmpty()) {
                    CategoryNode child = stack.pop();

                    if (licenseManager.selectedNodes.contains(child)) {
                        selected = true;
                        break;
                    }
                    if (licenseManager.selectedPages.contains(child.getPage())) {
                        selected = true;
                        break;
                    }
                    if (child.hasChildren()) {
                        stack.addAll(child.getChildren());
                    }
                }

                return selected;
            } else {
                // A leaf with no selected self or ancestor is hidden.
                return false;
            }
        } else {
            return false;
        }
    }
}
