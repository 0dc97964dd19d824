/*
 * Wizard page that shows a connection tree and turns a single selected collection or view into one
 * default query item in the shared wizard's exportItems, either a find query or an aggregation
 * depending on wizard.queryType. Each selection change rewrites exportItems, sourceDatabase and
 * allFormatsSupported, then refreshes the container, whose buttons check isPageComplete.
 */
package t3.utils.export.wizard.pages;

import com.mongodb.AggregationOptions;

import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.ConnectionTree;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.export.dialogs.wizard.ExportWizard;
import t3.utils.export.dialogs.wizard.widgets.QueryType;
import t3.utils.export.items.AggregationQueryItem;
import t3.utils.export.items.FindQueryItem;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.NamespaceItem;
import t3.utils.tree.View;

/**
 * Page for selecting the source collection to query
 */
public class SourceSelectionPage extends BaseWizardPage
{
    private ExportWizard wizard;
    private ConnectionTree collectionTree;

    public SourceSelectionPage(ExportWizard wizard)
    {
        super("Source collection selection");
        setTitle("Choose the source collection to query");
        setDescription("Select a collection or view from the connection tree that you would like to query");
        this.wizard = wizard;
    }

    @Override
    protected void createContent(Composite composite)
    {
        getShell().setLayout(GridLayoutBuilder.create().margins(0,0).build());
        composite.setLayout(GridLayoutBuilder.create().margins(0,0).build());

        createHeader(composite, getTitle(),
                getDescription());

        Composite treeHolder = new Composite(composite, SWT.NONE);
        treeHolder.setLayout(GridLayoutBuilder.create().marginEdges(15,15,0,6).spacing(-1, 10).build());
        treeHolder.setLayoutData(GridDataBuilder.create().align(4,4).grab(true,true).hint(-1,400).build());
        // Selection events go to handleSelection, and the tree takes its input from
        // wizard.treeInput.
        collectionTree = new ConnectionTree(treeHolder, false, 12, this::handleSelection, wizard.treeInput);
    }

    /**
     * Any selection other than exactly one collection or view empties exportItems. With one, the
     * list is replaced by a default item for that namespace: a FindQueryItem built with "{}"
     * strings for a find query, or an AggregationQueryItem with an empty stage list and default
     * options for an aggregation.
     */
    private void handleSelection(IStructuredSelection selection)
    {
        if (selection.size() != 1)
        {
            wizard.exportItems.clear();
        }
        else
        {
            Object selected = selection.getFirstElement();
            if (selected instanceof CollectionNode || selected instanceof View)
            {
                NamespaceItem ns = (NamespaceItem) selected;
                wizard.exportItems.clear();

                // If queryType is neither kind, the list is left empty, but sourceDatabase is
                // still set to the selected namespace's database.
                if (wizard.queryType == QueryType.FIND_QUERY)
                {
                    wizard.exportItems.add(new FindQueryItem(
                            ns.getDatabase().getConnection().getId(),
                            ns.getDatabaseName(),
                            ns.getName(),"{}","{}","{}",0,0,false,null));
                }
                else if (wizard.queryType == QueryType.AGGREGATE_QUERY)
                {
                    wizard.exportItems.add(new AggregationQueryItem(
                            ns.getDatabase().getConnection().getId(),
                            ns.getDatabaseName(),
                            ns.getName(),
                            Collections.emptyList(),
                            AggregationOptions.builder().build()));
                }

                wizard.sourceDatabase = ns.getDatabase();
            }
            else
            {
                wizard.exportItems.clear();
            }
        }

        // Example: a single FindQueryItem sets the flag to its supportsAllFormats() value, while
        // an empty list sets it to false, which switches the format page to its reduced set.
        wizard.allFormatsSupported = wizard.exportItems.size() == 1 && wizard.exportItems.get(0).supportsAllFormats();
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete()
    {
        // Requires the page to be current, exactly one item, and an item class that matches
        // queryType. A leftover item of the other kind therefore keeps the page incomplete.
        return isCurrentPage() && wizard.exportItems.size() == 1
                && ((wizard.queryType == QueryType.FIND_QUERY && wizard.exportItems.get(0) instanceof FindQueryItem) ||
                (wizard.queryType == QueryType.AGGREGATE_QUERY && wizard.exportItems.get(0) instanceof AggregationQueryItem));
    }

    @Override
    public void refresh()
    {
        collectionTree.refreshTree();
    }

    /**
     * The tree is disposed after the base page's own dispose.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        collectionTree.dispose();
    }
}
