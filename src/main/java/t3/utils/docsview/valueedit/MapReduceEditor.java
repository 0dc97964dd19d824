package t3.utils.docsview.valueedit;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * When the Edit Value dialog first shows, puts the focus in the value editor with its text
 * selected, ready to be typed over.
 */
class MapReduceEditor extends ShellAdapter {
    final EditValueDialog dialog;

    MapReduceEditor(EditValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void shellActivated(ShellEvent e) {
        ((Shell) e.widget).removeShellListener(this);
        if (dialog.valueEditor == null) return;
        Text text = dialog.valueEditor.getText();
        text.setFocus();
        text.selectAll();
    }
}
