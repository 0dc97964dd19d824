/*
 * Collection selection page that ends its wizard: getNextPage always returns null, and going back
 * always returns to the wizard's starting page, whatever page came before.
 */
package t3.utils.export.wizard.pages;

import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;

class FinalSourcePage extends CollectionSelectionPage
{
    final CollectionLoadWizard owner;

    FinalSourcePage(CollectionLoadWizard owner, Set items, Runnable onSelectionChanged)
    {
        super(items, onSelectionChanged);
        this.owner = owner;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return getWizard().getStartingPage();
    }
}
