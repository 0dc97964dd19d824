/*
 * Opens a JFace wizard dialog that is unchanged except for how its progress part is made.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog whose progress part has no stop button: that button's image is an SVG, which
 * SWT cannot read without an SVG rasterizer, and the dialog would then fail to open. The wizards
 * here run no long operations in the dialog, so they need no stop button.
 */
public class PlainWizardDialog extends WizardDialog {

    public PlainWizardDialog(Shell parent, IWizard wizard) {
        super(parent, wizard);
    }

    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
        // The last argument, false, tells ProgressMonitorPart not to create its stop button, so
        // that button's image is never loaded.
        return new ProgressMonitorPart(composite, layout, false);
    }
}
