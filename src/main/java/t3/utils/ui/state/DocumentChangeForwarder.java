/*
 * Reports document edits in an editor to its EditorWidgetState. Only the after-change event is
 * forwarded, so the owner sees the new text.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeForwarder implements IDocumentListener {
    final EditorWidgetState owner;
    DocumentChangeForwarder(EditorWidgetState owner) {
        this.owner = owner;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent e) {;}

    @Override
    public void documentChanged(DocumentEvent e) {
        owner.stateChanged();;
    }
}
