/*
 * A wizard base that adds pages through a protected helper and finishes with nothing more than
 * closing.
 */
package t3.utils.gui.dialog;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard whose pages are added by {@link #addWizardPage}; finishing it does nothing more than
 * close it.
 */
public abstract class WizardBase extends Wizard {

    protected void addWizardPage(IWizardPage page) {
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        // Returning true lets the wizard close; any saving must happen in the pages or subclasses.
        return true;
    }
}
