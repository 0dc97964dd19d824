/*
 * Callback that renders text into an SWT parent and returns nothing.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.widgets.Composite;

@FunctionalInterface
public interface CompositeRenderer {
    void render(Composite parent, String text);
}
