/*
 * A plain composite that holds ExportOptionButtons; their refreshSelection keeps one selected by
 * clearing the panel's other children.
 */
package t3.utils.export.dialogs.wizard.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * The area of an export wizard page that holds its choices ({@link ExportOptionButton}s), of which
 * one at a time is selected.
 */
public class ExportPanel extends Composite {

    public ExportPanel(Composite parent, int style) {
        super(parent, style);
    }
}
