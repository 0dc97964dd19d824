/*
 * Callback that renders text into an SWT parent and returns a StyledText.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

@FunctionalInterface
public interface StyledTextRenderer {
    StyledText render(Composite parent, String text);
}
