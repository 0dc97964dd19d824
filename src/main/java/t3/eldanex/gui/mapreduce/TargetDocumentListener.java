/*
 * Refreshes the finalize tab's summary after each change to the attached document; the notice that
 * a change is about to happen is ignored.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class TargetDocumentListener implements IDocumentListener {
	final FinalizeTab target;

	TargetDocumentListener(FinalizeTab finalizeTab) {
		this.target = finalizeTab;
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
		// don't care
	}

	public void documentChanged(DocumentEvent event) {
		target.updateSummary();
	}
}
