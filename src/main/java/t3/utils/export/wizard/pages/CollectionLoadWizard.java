/*
 * Wraps a single CollectionSelectionPage in a JFace wizard. Finish is enabled only while the page
 * reports a selected collection, and the caller reads that selection from the wizard after the
 * dialog closes.
 */
package t3.utils.export.wizard.pages;

import java.util.Set;

import org.eclipse.jface.wizard.Wizard;

import t3.load.CollectionEntry;

/**
 * Picks the collection an import loads its documents from, among the given ones.
 */
public class CollectionLoadWizard extends Wizard {

    private final CollectionSelectionPage page;

    public CollectionLoadWizard(String title, Set<CollectionEntry> items) {
        setWindowTitle(title);
        page = new CollectionSelectionPage(items, null);
    }

    @Override
    public void addPages() {
        addPage(page);
    }

    @Override
    public boolean canFinish() {
        return page.getSelectedCollection() != null;
    }

    @Override
    public boolean performFinish() {
        // Nothing is stored on Finish, because the choice stays on the page and
        // getSelectedCollection reads it from there.
        return true;
    }

    /** The collection picked, or null while none is. */
    public CollectionEntry getSelectedCollection() {
        return page.getSelectedCollection();
    }
}
