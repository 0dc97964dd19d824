/*
 * Adds nothing to CTabFolder; it is the parent type ContentPanel's constructor requires.
 */
package t3.utils.swt;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * A tab folder whose tabs are panels ({@link t3.utils.swt.panels.ContentPanel}).
 */
public class TabHost extends CTabFolder {

    public TabHost(Composite parent, int style) {
        super(parent, style);
    }
}
