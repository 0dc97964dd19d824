/*
 * Builds a banner row inside the given parent: a two-column composite with the system icon for the
 * message's severity and a wrapping label holding the message. build creates new widgets each time
 * it is called, so each call adds another banner to the parent.
 */
package t3.utils.gui.components.sections;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.license.MessageSeverity;
import t3.utils.swt.GridDataBuilder;

/**
 * A message shown across a page, with the icon of its severity.
 */
public class MessageBanner {
    private final Composite parent;
    private final String message;
    private final MessageSeverity severity;

    public MessageBanner(Composite parent, String message, MessageSeverity severity) {
        this.parent = parent;
        this.message = message;
        this.severity = severity;
    }

    /** Makes the banner; gives its text with the control showing it. */
    public Pair<String, Control> build() {
        // The banner composite assumes a GridLayout parent, since it receives grid layout data.
        Composite banner = new Composite(parent, SWT.NONE);
        banner.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
        // It grabs horizontal space so the wrapping label below gets the full width to wrap in.
        banner.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        Label icon = new Label(banner, SWT.NONE);
        // Only WARNING gets the warning icon; every other severity shows the information icon.
        icon.setImage(parent.getDisplay().getSystemImage(
                severity == MessageSeverity.WARNING ? SWT.ICON_WARNING : SWT.ICON_INFORMATION));
        Label text = new Label(banner, SWT.WRAP);
        text.setText(message);
        // Without grabbing width, a wrapping label can stay too narrow and its message may not
        // wrap to the banner's width.
        text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        // The message text comes back paired with its label, the control that shows it.
        return new Pair<>(message, text);
    }
}
