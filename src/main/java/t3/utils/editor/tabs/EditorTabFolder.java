package t3.utils.editor.tabs;

import org.eclipse.swt.widgets.Shell;

/**
 * The folder of editor tabs that a shell holds, if it holds one.
 */
public class EditorTabFolder {

    private static final String KEY = EditorTabFolder.class.getName();

    /** The editor tab folder registered on the shell, or null when the shell has none. */
    public static EditorTabFolder fromShell(Shell shell) {
        return shell == null || shell.isDisposed() ? null : (EditorTabFolder) shell.getData(KEY);
    }
}
