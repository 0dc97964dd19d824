/*
 * Wizard page that shows a CollectionSelector over the given item set and records the one
 * collection the user picks. The selector callback stores the chosen entry, or null when zero or
 * several entries are selected, then asks the wizard container to refresh its navigation buttons
 * so they follow the choice. The caller's Runnable is handed to the selector as is.
 */
package t3.utils.export.wizard.pages;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.load.CollectionEntry;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.export.dialogs.wizard.widgets.CollectionSelector;
import t3.utils.gui.wizard.BaseWizardPage;

public class CollectionSelectionPage extends BaseWizardPage
{
    private Set items;
    private CollectionEntry selectedCollection;
    private Runnable onSelectionChanged;

    public CollectionSelectionPage(Set items, Runnable onSelectionChanged)
    {
        super("load_page");
        setTitle(CollectionSelector.getTitle());
        setDescription(CollectionSelector.describe(items));
        this.items = items;
        this.onSelectionChanged = onSelectionChanged;
    }

    @Override
    public void createContent(Composite composite)
    {
        getShell().setLayout(GridLayoutBuilder.create().margins(0,0).build());
        composite.setLayout(GridLayoutBuilder.create().margins(0,0).build());

        createHeader(composite, getTitle(),
                getDescription());


        Composite treeHolder = new Composite(composite,SWT.NONE);
        treeHolder.setLayout(GridLayoutBuilder.create().marginEdges(15,15,0,6).spacing(-1, 10).build());
        treeHolder.setLayoutData(GridDataBuilder.create().align(4,4).grab(true,true).build());

        // The first lambda turns the selector's list into selectedCollection: a list of exactly
        // one element is cast to CollectionEntry, and any other size, empty included, clears it.
        new CollectionSelector(treeHolder, selected ->
        {
            if (selected.size() != 1)
            {
                selectedCollection = null;
            }
            else
            {
                selectedCollection = (CollectionEntry) selected.get(0);
            }
            getWizard().getContainer().updateButtons();
        },onSelectionChanged,items);


        setControl(composite);
    }

    /**
     * Null until the selector reports exactly one selected element, and null again whenever the
     * selection changes to zero or several.
     */
    public CollectionEntry getSelectedCollection()
    {
        return selectedCollection;
    }
}
