/*
 * Shows every ExportFeature in a flat, single-selection tree and records the one the user
 * confirms. OK starts disabled and follows the selection. Double-clicking a feature confirms it
 * just as OK does, and okPressed captures the selection before JFace closes the dialog.
 */
package app.sharing.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The feature chooser: a dialog that lists the data transfer features for the user to pick one.
 * {@link #open()} answers 0 (OK) only once a feature is chosen, and 1 when cancelled.
 */
public class SharingTree extends Dialog {

    private TreeViewer viewer;
    private ExportFeature selectedFeature;

    public SharingTree(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Choose a Feature");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = new TreeViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Size hints for the tree in pixels; the dialog sizes itself from them.
        layoutData.widthHint = 300;
        layoutData.heightHint = 260;
        viewer.getTree().setLayoutData(layoutData);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // Ignores the input and always returns all features in declaration order.
                return ExportFeature.values();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // No feature has children, so the tree stays one flat level.
                return false;
            }
        });
        viewer.setLabelProvider(LabelProvider.createTextProvider(
                element -> StringUtils.capitalize(((ExportFeature) element).getDescription())));
        // The OK button exists by the time this fires, since selections only happen once the
        // dialog is open.
        viewer.addSelectionChangedListener(e -> getButton(IDialogConstants.OK_ID).setEnabled(!e.getSelection().isEmpty()));
        viewer.addDoubleClickListener(e -> {
            if (!e.getSelection().isEmpty()) {
                okPressed();
            }
        });
        // Any non-null input makes the viewer call getElements; the class object serves only that
        // purpose.
        viewer.setInput(ExportFeature.class);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Nothing is selected yet, so OK starts disabled; the selection listener turns it on.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    @Override
    protected void okPressed() {
        // SWT.SINGLE allows at most one element, and both OK and double-click require a selection,
        // so this is normally non-null.
        selectedFeature = (ExportFeature) viewer.getStructuredSelection().getFirstElement();
        super.okPressed();
    }

    /** The feature chosen when the dialog was closed with OK, otherwise null. */
    public ExportFeature getSelectedFeature() {
        return selectedFeature;
    }

    /** Shows the features again. */
    public void refresh() {
        // Valid only after the dialog area has been made; before that, viewer is null.
        viewer.refresh();
    }
}
