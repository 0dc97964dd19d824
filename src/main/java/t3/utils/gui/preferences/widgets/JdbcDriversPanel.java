/*
 * Keeps the driver paths only in the List widget while the page is open. Add... and Remove change
 * the widget, saveSettings writes its items to Preferences in the order shown, and reloadSettings
 * replaces them with the stored list, discarding unsaved edits.
 */
package t3.utils.gui.preferences.widgets;

import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;

import t3.utils.DocLinks;
import t3.utils.gui.license.SectionPage;
import t3.utils.prefs.Preferences;

/**
 * The JDBC drivers page: the driver files (.jar) the SQL connections load, added with Add... and
 * taken off with Remove, with a link to the help on where to get them.
 */
public class JdbcDriversPanel extends SectionPage {

    private List drivers;

    public JdbcDriversPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        Label title = new Label(content, SWT.NONE);
        title.setText("JDBC driver files:");
        // In the two-column grid, the list fills the first column over two rows, Add... and Remove
        // are stacked beside it, and the help link sits below the list.
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        addSearchEntry(() -> new Pair<>(title.getText(), title));
        drivers = new List(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        drivers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        Button add = new Button(content, SWT.PUSH);
        add.setText("Add...");
        add.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        add.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(content.getShell(), SWT.OPEN);
            dialog.setFilterExtensions(new String[] {"*.jar"});
            String path = dialog.open();
            // A cancelled dialog returns null, and an exact duplicate path is skipped, so the same
            // file added twice appears once.
            if (path != null && drivers.indexOf(path) < 0) {
                drivers.add(path);
            }
        });
        Button remove = new Button(content, SWT.PUSH);
        remove.setText("Remove");
        remove.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        // Removes every selected entry at once; with none selected the index array is empty and
        // nothing changes.
        remove.addListener(SWT.Selection, e -> drivers.remove(drivers.getSelectionIndices()));
        Link help = new Link(content, SWT.NONE);
        help.setText(DocLinks.helpLinks.anchor("Where to get JDBC drivers"));
        help.addSelectionListener(new LinkOpenListener(this, help));
        reloadSettings();
    }

    @Override
    public void saveSettings() {
        // The order shown is kept, so drivers stay in the order they were added.
        Preferences.getInstance().setJdbcDrivers(Arrays.asList(drivers.getItems()));
    }

    @Override
    protected void reloadSettings() {
        drivers.setItems(Preferences.getInstance().getJdbcDrivers().toArray(new String[0]));
    }
}
