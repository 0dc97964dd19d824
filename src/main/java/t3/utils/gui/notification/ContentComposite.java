/*
 * Composite subtype with no extra behavior; BaseDialog builds the content area from it.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

public class ContentComposite extends Composite {
	
	ContentComposite(final Composite parent, final int style) {
		super(parent, style);
	}

}
