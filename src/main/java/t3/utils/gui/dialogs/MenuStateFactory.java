/*
 * A tray dialog base that lets callers set a window title and an opening size before open, which
 * JFace applies while building the shell.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with a title and a fixed starting size, for its subclasses to fill.
 */
public abstract class MenuStateFactory extends TrayDialog {

    private Point dialogSize;
    private String title;

    protected MenuStateFactory(Shell shell) {
        super(shell);
    }

    /** The size the dialog opens with. */
    public void setDialogSize(int width, int height) {
        // Must be set before open, since JFace asks for the initial size only while opening.
        dialogSize = new Point(width, height);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // With no title set, the shell keeps whatever text the superclass gives it.
        if (title != null) {
            shell.setText(title);
        }
    }

    @Override
    protected Point getInitialSize() {
        // Without a size, JFace's own size, computed from the contents, is used.
        return dialogSize != null ? dialogSize : super.getInitialSize();
    }
}
