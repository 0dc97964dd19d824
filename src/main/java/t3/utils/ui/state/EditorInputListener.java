/*
 * Keeps the document listener attached when the editor's text viewer switches documents, so edits
 * to the new document still reach EditorWidgetState.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;

class EditorInputListener implements ITextInputListener {
    final IDocumentListener listener;
    final EditorWidgetState owner;

    EditorInputListener(EditorWidgetState owner, IDocumentListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {}

    @Override
    public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
        // Detaching from the old document stops its edits from being reported. A null old or new
        // document is skipped.
        if (oldInput != null)
            oldInput.removeDocumentListener(listener);
        if (newInput != null)
            newInput.addDocumentListener(listener);
    }
}
