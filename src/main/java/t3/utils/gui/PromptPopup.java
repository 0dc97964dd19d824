/*
 * Opens, at construction, a tool shell that does not take the focus, holding one Link and sized to
 * its text just off the given point.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window at a point with a text whose link runs an action; it closes when the link is
 * followed or when asked.
 */
public class PromptPopup {

    private final Shell popup;

    public PromptPopup(Point at, Shell parent, String text, Runnable onLink) {
        popup = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
        popup.setLayout(new FillLayout());
        Link link = new Link(popup, SWT.NONE);
        link.setText(text);
        // Closes first, so the action runs with the popup already gone.
        link.addListener(SWT.Selection, e -> {
            close();
            onLink.run();
        });
        popup.pack();
        // Offsets 8 pixels right and down, so a point at (100, 50) puts the corner at (108, 58).
        popup.setLocation(at.x + 8, at.y + 8);
        popup.setVisible(true);
    }

    public void close() {
        // A second close, or one after a link click, does nothing.
        if (!popup.isDisposed()) {
            popup.dispose();
        }
    }
}
