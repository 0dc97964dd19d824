/*
 * Edits the masking rules of an import's fields in a modal dialog. createDialogArea builds a table
 * of the unit's field mappings, a rule combo and an Apply button, then fills the table through
 * showFields. Apply rewrites the masking configs of the selected mappings directly in the unit and
 * rebuilds the table. Because the edits land in the unit at once, the dialog has only a Close
 * button. Each table row carries its MaskingMapping as data, which is how applyRule finds what to
 * change.
 */
package t3.utils.export.sqlimport;

import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.datamasking.MaskingLimitGuard;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSupport;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * The masking of the import's rows: the fields of the preview with their masking; Apply masks the
 * selected fields by the rule chosen (each of their types the rule supports), or unmasks them.
 */
class ImportMaskingDialog extends Dialog {

    /**
     * The caller's unit; changes made here stay in it after the dialog closes.
     */
    private final MaskingUnit unit;
    Table fields;
    Combo ruleChoice;

    ImportMaskingDialog(Shell parent, MaskingUnit unit) {
        super(parent);
        this.unit = unit;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("SQL Import - Data Masking");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Three grid columns hold the label, combo and Apply button; the table spans all three
        // above them.
        area.setLayout(new GridLayout(3, false));
        fields = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        fields.setHeaderVisible(true);
        fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        for (String title : new String[] {"Field", "Type", "Masking"}) {
            TableColumn column = new TableColumn(fields, SWT.LEFT);
            column.setText(title);
            column.setWidth(160);
        }
        new Label(area, SWT.NONE).setText("Masking rule:");
        ruleChoice = new Combo(area, SWT.READ_ONLY);
        // Entry 0 means unmask, so combo index i (from 1 up) stands for allMaskingMethods().get(i
        // - 1). This relies on that list keeping the same order on every call.
        ruleChoice.add("(not masked)");
        MaskingLimitGuard.allMaskingMethods().forEach(r -> ruleChoice.add(r.getDescription()));
        ruleChoice.select(0);
        Button apply = new Button(area, SWT.PUSH);
        apply.setText("Apply");
        apply.addListener(SWT.Selection, e -> applyRule());
        showFields();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only a Close button is offered, with OK_ID, since Apply has already written the changes.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /** Lists the unit's fields (nested ones by their dotted path) with their types and masking. */
    private void showFields() {
        // Rows are rebuilt from scratch so they show the configs just changed.
        fields.removeAll();
        for (MaskingMapping mapping : unit.getSettings().getMapping().flatten()) {
            // The root mapping has no parent and is not a field, so it gets no row.
            if (mapping.getParent() != null) {
                TableItem item = new TableItem(fields, SWT.NONE);
                item.setData(mapping);
                // Columns: the dotted path (for example address.city), the field's types joined by
                // commas, and the distinct rule descriptions, since several types can share one
                // rule.
                item.setText(new String[] {String.join(".", MaskingLimitGuard.getNamePath(mapping)),
                        mapping.getField().getTypes().stream().map(SchemaType::toString).collect(Collectors.joining(", ")),
                        mapping.getConfigs().values().stream().map(c -> c.getRule().getDescription()).distinct()
                                .collect(Collectors.joining(", "))});
            }
        }
    }

    private void applyRule() {
        int index = ruleChoice.getSelectionIndex();
        // Index 0, or -1 when nothing is selected, gives a null rule, which leaves the selected
        // fields unmasked.
        MaskingRule rule = index <= 0 ? null : MaskingLimitGuard.allMaskingMethods().get(index - 1);
        // The indices are saved because showFields removes every item and the selection with it.
        int[] selected = fields.getSelectionIndices();
        for (TableItem item : fields.getSelection()) {
            MaskingMapping mapping = (MaskingMapping) item.getData();
            // Clearing first means types the rule cannot mask end up unmasked. For example, a
            // field typed String and Int under a rule that only supports String keeps just the
            // String config.
            mapping.getConfigs().clear();
            for (SchemaType type : mapping.getField().getTypes()) {
                if (rule != null && MaskingSupport.rulesFor(type).contains(rule)) {
                    // Configs are keyed by the type's field type, so each type of a field gets its
                    // own config.
                    mapping.setConfig(type.getFieldType(), new MaskingConfig(rule, type));
                }
            }
        }
        showFields();
        // The same indices still match, because showFields rebuilds the rows in the same flatten
        // order.
        fields.select(selected);
    }
}
