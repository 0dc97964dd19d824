/*
 * Wraps an SWT save FileDialog. withFilters sets the file types in builder style, and open sets up
 * a fresh dialog on every call and returns that dialog's result.
 */
package t3.utils.ui;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.FileFilters;

/**
 * A save dialog with a title and file types, which asks before it overwrites a file.
 */
public class SaveFileDialog {

    private final Shell parent;
    private final String title;
    private FileFilters[] filters = new FileFilters[0];

    public SaveFileDialog(Shell parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    /** Offers these file types, the first chosen. */
    public SaveFileDialog withFilters(FileFilters... filters) {
        this.filters = filters;
        return this;
    }

    /** Shows the dialog; returns the chosen file's path, or null when it is cancelled. */
    public String open() {
        FileDialog dialog = new FileDialog(parent, SWT.SAVE);
        dialog.setText(title);
        // Makes SWT ask for confirmation when the chosen file already exists.
        dialog.setOverwrite(true);
        // Extensions and names are built from the same filters array, so entry i of each describes
        // the same type; with no filters, both arrays are empty.
        dialog.setFilterExtensions(Arrays.stream(filters).map(FileFilters::getExtension).toArray(String[]::new));
        dialog.setFilterNames(Arrays.stream(filters).map(FileFilters::getName).toArray(String[]::new));
        return dialog.open();
    }
}
