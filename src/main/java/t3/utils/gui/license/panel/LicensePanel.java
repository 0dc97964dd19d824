/*
 * Renders one license section as a bordered SWT composite. It has a title row with an optional
 * toolbar button, a separator, then an optional severity message and a description shown in a
 * Link. create runs a LicenseDescriber on the license through its visitor accept method and builds
 * the panel from the returned section. Clicks go to ButtonListener, which runs the model's action
 * callback, and to LinkListener, which opens the link.
 */
package t3.utils.gui.license.panel;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.utils.gui.dialogs.license.MessagePanel;
import t3.utils.gui.license.MessageSeverity;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class LicensePanel extends Composite {

    /**
     * Colors are looked up from the theme by name, each with a fallback value passed in.
     */
    private final Color backgroundColor = Theme.getColor("alternate-background", new RGB(227, 227, 227));
    private final Color borderColor = Theme.getColorOrDefault("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
    private final Color disabledTextColor = Theme.getColor("license-text-disabled", new RGB(153, 153, 153));

    /**
     * Read by ButtonListener on each click to reach the action callback.
     */
    final LicenseSection model;

    LicensePanel(Composite parent, LicenseSection model) {
        super(parent, SWT.BORDER);
        this.model = model;

        // Must follow the model assignment, since layoutContents reads title, action, message,
        // description and enabled from it.
        layoutContents();
    }

    public static LicensePanel create(Composite parent, License license, Runnable refreshAction) {

        LicenseDescriber describer = new LicenseDescriber(refreshAction);
        // accept dispatches to the describer's matching visit method, whose Object result is cast
        // back to a section.
        LicenseSection model = (LicenseSection)license.accept(describer);
        return new LicensePanel(parent, model);
    }

    private void layoutContents() {
        setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        setBackground(backgroundColor);
        // The foreground takes the border color, while the SWT.BORDER style passed to the
        // constructor draws the frame.
        setForeground(borderColor);

        // Section 1: title line
        Composite titleSection = new Composite(this, SWT.NONE);
        // Two columns: the title label grabs the spare width and pushes the optional toolbar to
        // the right edge.
        titleSection.setLayout(GridLayoutBuilder.create().margins(10, 10).columns(2).build());
        titleSection.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        titleSection.setBackground(backgroundColor);

        Label title = new Label(titleSection, SWT.NONE);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        title.setBackground(backgroundColor);
        title.setText(model.title);
        // Disabled sections, which are ended or deactivated trials, grey out the title here and
        // the description below.
        if (!model.enabled) {
            title.setForeground(disabledTextColor);
        } else {
            title.setForeground(Theme.getNamedColor("text"));
        }

        // With no action there is no toolbar, and the title fills the row alone.
        if (model.action != null) {
            ToolBar toolbar = new ToolBar(titleSection, SWT.RIGHT | SWT.FLAT);
            toolbar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());
            toolbar.setBackground(backgroundColor);
            toolbar.setForeground(Theme.getNamedColor("text"));
            ToolItem action = new ToolItem(toolbar, SWT.PUSH);
            action.setImage(IconLoader.load(model.action.icon));
            action.setText(model.action.description);
            action.addSelectionListener(new ButtonListener(this));
        }

        DisplayUtils.addSeparator(this);

        // Section 3: optional info message and description
        Composite messageSection = new Composite(this, SWT.NONE);
        messageSection.setLayout(GridLayoutBuilder.create().margins(10, 10).build());
        messageSection.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        messageSection.setBackground(backgroundColor);

        if (model.message != null) {
            String text = model.message.text;
            MessageSeverity severity = null;
            // Maps the panel's own Severity onto the MessageSeverity that MessagePanel takes. The
            // default branch is reached only if Severity gains a constant without a case here.
            switch (model.message.severity) {
                case INFO:
                    severity = MessageSeverity.INFO;
                    break;
                case WARNING:
                    severity = MessageSeverity.WARNING;
                    break;
                case ERROR:
                    severity = MessageSeverity.ERROR;
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            new MessagePanel(messageSection, text, severity);
        }

        // A Link rather than a Label, so anchor markup in the description shows as clickable links
        // that LinkListener handles.
        Link description = new Link(messageSection, SWT.WRAP);
        description.setText(model.description);
        GridData layoutData = GridDataBuilder.create().grab(true, false).build();
        description.setLayoutData(layoutData);
        description.addSelectionListener(new LinkListener(this, description));
        description.setBackground(backgroundColor);
        if (!model.enabled) {
            description.setForeground(disabledTextColor);
        } else {
            description.setForeground(Theme.getNamedColor("text"));
        }
    }
}
