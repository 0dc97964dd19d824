/*
 * A composite laid out as two columns, a severity icon and a wrapping message, which copies its
 * parent's background onto itself and its labels so it blends into the page.
 */
package t3.utils.gui.dialogs.license;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.license.MessageSeverity;

/**
 * A message with the icon of its severity before it, filling the width of its GridLayout parent.
 */
public class MessagePanel extends Composite {

    public MessagePanel(Composite parent, String text, MessageSeverity severity) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        // GridData fits only a GridLayout parent; the panel fills the width but keeps its own
        // height.
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // The background is copied onto the panel and each label; otherwise they could show the
        // default background instead of the page's.
        setBackground(parent.getBackground());
        Label icon = new Label(this, SWT.NONE);
        icon.setBackground(parent.getBackground());
        // ERROR gives the error icon, WARNING the warning icon, and any other severity the
        // information icon.
        icon.setImage(getDisplay().getSystemImage(severity == MessageSeverity.ERROR ? SWT.ICON_ERROR
                : severity == MessageSeverity.WARNING ? SWT.ICON_WARNING : SWT.ICON_INFORMATION));
        Label message = new Label(this, SWT.WRAP);
        message.setBackground(parent.getBackground());
        message.setText(text);
        // Grabbing width lets the wrapping label wrap at the panel's width.
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
