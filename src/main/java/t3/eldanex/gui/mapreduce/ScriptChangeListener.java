/*
 * Refreshes the summary tab's summary after every change to the document it is attached to;
 * notices that a change is about to happen are ignored.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class ScriptChangeListener implements IDocumentListener {

	final SummaryTab target;

	ScriptChangeListener(SummaryTab summaryTab) {
		this.target = summaryTab;
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
		// don't care

	}

	public void documentChanged(DocumentEvent event) {
		target.updateSummary();
	}
};
