/*
 * Composite subtype with no extra behavior; ToastDialog puts its icon, message and close row in
 * it.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

public class HolderComposite extends Composite {
	
	HolderComposite(final Composite parent, final int style) {
		super(parent, style);
	}

}
