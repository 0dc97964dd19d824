/*
 * Gives an editor the CollectionHistory of the edit it is part of, to read back when it opens a
 * dialog.
 */
package t3.utils.docsview.editors;

import t3.core.history.CollectionHistory;

/**
 * An editor told the Collection History choice of the edit it belongs to, which it hands to the
 * dialogs it opens.
 */
public interface DocumentAware {

    void setDocument(CollectionHistory document);

    CollectionHistory getDocument();
}
