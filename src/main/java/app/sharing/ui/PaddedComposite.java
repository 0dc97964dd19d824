package app.sharing.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * A Composite subclass that adds nothing, passing parent and style straight to Composite.
 */
public class PaddedComposite extends Composite {
    public PaddedComposite(Composite parent, int style) {
        super(parent, style);
    }
}
