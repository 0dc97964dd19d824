/*
 * MessageDialog subclass that adds a clickable link below the message text; the address given to
 * the constructor is both the text of the link and what gets opened.
 */
package eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a link under the message; clicking it opens the address in the browser.
 */
class ChatPanel extends MessageDialog {

    final String url;

    ChatPanel(Shell shell, String title, Image image, String message, int kind, String[] buttons, int defaultIndex,
            String url) {
        super(shell, title, image, message, kind, defaultIndex, buttons);
        this.url = url;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Link link = new Link(parent, SWT.NONE);
        // Wrapping the whole address in one anchor makes all of it the clickable part.
        link.setText("<a>" + url + "</a>");
        // Any activation of the link launches the stored address, not the anchor text, through the
        // platform's default program.
        link.addListener(SWT.Selection, e -> Program.launch(url));
        return link;
    }
}
