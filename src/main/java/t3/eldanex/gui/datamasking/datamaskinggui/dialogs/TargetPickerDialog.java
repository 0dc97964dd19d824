/*
 * A dialog with two text boxes, one for a database and one for a collection, both filled from the
 * default target; the shell title names the source or the target according to the side. okPressed
 * builds a new TargetCollection on the default's connection from the trimmed texts.
 * getSelectedTarget is read after open returns and hands that back only when both names are
 * non-empty.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the database and collection of a unit's source or target, on the connection of the
 * default one; OK is 0. Not editable: the connection stays that of the default.
 */
public class TargetPickerDialog extends Dialog {

    private final ConnectionSide side;
    private final TargetCollection defaultTarget;
    private boolean editable = true;
    private Text database;
    private Text collection;
    private TargetCollection selected;

    /**
     * defaultTarget must not be null: its names prefill the boxes and its connection id goes into
     * the result.
     */
    public TargetPickerDialog(Shell shell, ConnectionSide side, TargetCollection defaultTarget) {
        super(shell);
        this.side = side;
        this.defaultTarget = defaultTarget;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(side == ConnectionSide.TARGET ? "Change Target Collection" : "Change Source Collection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Database:");
        database = new Text(area, SWT.BORDER);
        database.setText(defaultTarget.getLibrary());
        database.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(area, SWT.NONE).setText("Collection:");
        collection = new Text(area, SWT.BORDER);
        collection.setText(defaultTarget.getTableName());
        // The collection box gets a fixed width hint of 250 pixels instead of filling the row like
        // the database box.
        collection.setLayoutData(new GridData(250, SWT.DEFAULT));
        return area;
    }

    @Override
    protected void okPressed() {
        // The connection id always comes from the default; only the two names come from the boxes,
        // trimmed so that text of blanks only becomes empty.
        selected = TargetCollection.of(defaultTarget.getConnectionId(), database.getText().trim(), collection.getText().trim());
        super.okPressed();
    }

    /** The picked collection; null when the dialog was cancelled or a name left empty. */
    public TargetCollection getSelectedTarget() {
        // For example, a database of "  " trims to empty and gives null, the same result as a
        // cancelled dialog, where selected was never set.
        return selected == null || selected.getLibrary().isEmpty() || selected.getTableName().isEmpty() ? null : selected;
    }
}
