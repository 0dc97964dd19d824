/*
 * Feeds a caller's list of documents into the tree of a DocsView and hands two hooks to
 * subclasses: createContent for the controls shown above the tree and onRefresh for work after
 * each redraw.
 */
package t3.utils.docsview;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Formatter;
import t3.utils.ResultRow;
import t3.utils.connman.Connection;
import t3.utils.prefs.Preferences;

/**
 * A tree view of a given list of documents, in a pane whose subclass builds what stands above the
 * tree and is told of each refresh.
 */
public abstract class DocumentsPane extends DocsView {

    private final List<Document> model;

    /**
     * @param model The documents shown, read at each {@link #refresh()}.
     * @param contextPool Formats the values shown; null shows them as plain text.
     */
    protected DocumentsPane(Composite parent, List<Document> model, MenuOptions options, Connection database,
            Formatter contextPool) {
        super(parent, options, contextPool, database, Preferences.getInstance(), null);
        // The list is kept by reference, not copied, so changes the caller makes to it show on the
        // next refresh.
        this.model = model;
    }

    /** Shows the model's documents again, below the subclass's content, then tells the subclass. */
    @Override
    public void refresh() {
        clearContent();
        // createContent runs only while the container has no children, so the subclass's controls
        // are built once rather than at every refresh.
        if (container.getChildren().length == 0) {
            createContent(container);
        }
        setItem(null, false);
        // Each document is wrapped in a ResultRow in list order; an empty list leaves only the
        // null item set before it.
        model.forEach(document -> setItem(new ResultRow(document), false));
        onRefresh(this);
    }

    /** Told once the documents are shown again, with the view that shows them. */
    public abstract void onRefresh(DocsView documentsController);

    /** Builds what stands above the documents, in the container of the pane's content. */
    protected abstract void createContent(Composite parent);
}
