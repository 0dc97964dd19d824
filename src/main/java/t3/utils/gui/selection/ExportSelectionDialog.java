/*
 * Builds an export dialog around an ExportListModel: the list shows each item's text, and one
 * radio button per ExportFormat writes the picked format into the model. The model's format is the
 * state the parts share. createDialogArea presets it to the first granted format when none is set.
 * createButtonsForButtonBar, which JFace runs after the dialog area is made, enables OK only if a
 * format is set by then.
 */
package t3.utils.gui.selection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppInfo;
import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.ExportListModel;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.swt.GridDataBuilder;

/**
 * Shows the items about to be exported and lets the user pick their format. Formats the licence
 * does not grant are shown disabled. OK stays disabled while no format is picked.
 */
public class ExportSelectionDialog extends Dialog {

    private final ExportListModel model;

    public ExportSelectionDialog(Shell parentShell, ExportListModel model) {
        super(parentShell);
        this.model = model;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Export");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Export these collections:");
        List items = new List(area, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        items.setLayoutData(GridDataBuilder.create().fill(true, true).hint(420, 120).build());
        for (ExportItem item : model.getExportItems()) {
            items.add(item.toString());
        }

        new Label(area, SWT.NONE).setText("Format:");
        for (ExportFormat format : ExportFormat.values()) {
            // A format with no feature is open to everyone; otherwise AppInfo decides. A disabled
            // radio can't be picked, so a click only ever puts a granted format into the model.
            boolean granted = format.getAppFeature() == null || AppInfo.hasFeature(format.getAppFeature());
            Button radio = new Button(area, SWT.RADIO);
            radio.setText(format.getDescriptionTitle());
            radio.setEnabled(granted);
            radio.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // Radio buttons report a selection event both when turned on and when turned off,
                // so only the one turned on writes its format.
                if (radio.getSelection()) {
                    model.setExportFormat(format);
                    // The OK button exists by the time a user can click, since the button bar is
                    // built right after this area.
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
            }));
            Label extra = new Label(area, SWT.WRAP);
            extra.setText(granted ? format.getDescriptionExtra()
                    : format.getDescriptionExtra() + " Needs a licence that includes it.");
            extra.setLayoutData(GridDataBuilder.create().fill(true, false).indent(20, 0).hint(420, SWT.DEFAULT).build());
            // Preselects the first granted format in enum order; once that sets the model's
            // format, later formats skip this step. For example, with the first format not granted
            // and the second granted, the second is checked.
            if (granted && model.getExportFormat() == null) {
                radio.setSelection(true);
                model.setExportFormat(format);
            }
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setEnabled(model.getExportFormat() != null);
    }
}
