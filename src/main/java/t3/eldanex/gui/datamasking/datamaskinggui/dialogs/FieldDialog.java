/*
 * A JFace dialog that asks for a field name, prefilled with the name of the mapping's field, a
 * comma-separated list of formats and an insert-at-top flag. The widgets are built in
 * createDialogArea. okPressed copies their values into plain fields before the dialog closes, so
 * the getters are read after open returns. The shell title comes from the mode the builder passed
 * in.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;

/**
 * Asks for the name of a field to add to a mapping, its formats (comma-separated) and whether it
 * goes first; OK is 0.
 */
public class FieldDialog extends Dialog {

    private final MaskingMapping mapping;
    private final FieldDialogMode mode;
    private Text name;
    private Text formats;
    private Button atTop;
    /**
     * These results are read after the dialog has closed; when it is cancelled they keep these
     * empty defaults.
     */
    private String fieldName = "";
    private List<String> formatList = List.of();
    private boolean insertAtTop;

    /**
     * Package-private, so dialogs are made through FieldDialogBuilder.
     */
    FieldDialog(Shell shell, MaskingMapping mapping, FieldDialogMode mode) {
        super(shell);
        this.mapping = mapping;
        this.mode = mode;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(mode.title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Field name:");
        name = new Text(area, SWT.BORDER);
        name.setText(mapping.getField().getName());
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(area, SWT.NONE).setText("Formats:");
        formats = new Text(area, SWT.BORDER);
        formats.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        atTop = new Button(area, SWT.CHECK);
        atTop.setText("Insert at the top");
        return area;
    }

    @Override
    protected void okPressed() {
        fieldName = name.getText().trim();
        // Splits on commas, trims each piece and drops the empty ones: " a, ,b," gives [a, b], and
        // an empty box gives an empty list.
        formatList = Arrays.stream(formats.getText().split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
        insertAtTop = atTop.getSelection();
        // The widgets are read before super.okPressed, because that call closes the dialog and
        // disposes them.
        super.okPressed();
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<String> getFormats() {
        return formatList;
    }

    public boolean isInsertAtTop() {
        return insertAtTop;
    }
}
