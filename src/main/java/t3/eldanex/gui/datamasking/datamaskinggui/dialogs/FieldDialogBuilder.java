/*
 * Collects the shell, mapping and mode for a field dialog and creates it. The mode defaults to
 * adding a child, and withMode returns the builder so the calls can be chained before build.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;

/**
 * Builds the dialog that names a field to add to a mapping.
 */
public class FieldDialogBuilder {

    private final Shell shell;
    private final MaskingMapping mapping;
    private FieldDialogMode mode = FieldDialogMode.ADD_CHILD;

    public FieldDialogBuilder(Shell shell, MaskingMapping mapping) {
        this.shell = shell;
        this.mapping = mapping;
    }

    public FieldDialogBuilder withMode(FieldDialogMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Each call makes a new dialog without opening it.
     */
    public FieldDialog build() {
        return new FieldDialog(shell, mapping, mode);
    }
}
