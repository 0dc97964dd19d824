/*
 * An abstract Composite with only a pass-through constructor; subclasses supply the editor's
 * controls.
 */
package t3.utils.text.viewer;

import org.eclipse.swt.widgets.Composite;

/**
 * The base of a panel's text editor control, as a panel builds it in its createControl.
 */
public abstract class ViewerSettings extends Composite {

    protected ViewerSettings(Composite parent, int style) {
        super(parent, style);
    }
}
