/*
 * Composite subtype that adds no fields or behavior of its own.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

public class IconComposite extends Composite {
	
	IconComposite(final Composite parent, final int style) {
		super(parent, style);
	}

}
