/*
 * Shows a screen's help text in an information box titled Help. The resource name comes from the
 * screen's runtime class, so a subclass reads its own file: a screen of class QueryScreen reads
 * /t3/utils/docs/QueryScreen.txt.
 */
package t3.utils.docs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;

import t3.utils.ByteFormatter;

/**
 * Shows the help of a screen: the text bundled as /t3/utils/docs/(the screen's class name).txt.
 */
public final class DocsLauncher {

    private DocsLauncher() {
    }

    public static void open(Control screen) {
        MessageBox box = new MessageBox(screen.getShell(), SWT.ICON_INFORMATION | SWT.OK);
        box.setText("Help");
        box.setMessage(ByteFormatter.readResource(DocsLauncher.class,
                "/t3/utils/docs/" + screen.getClass().getSimpleName() + ".txt"));
        box.open();
    }
}
