/*
 * A three-row form of program paths for MongoDB tools: each row is a label, a text field that
 * widens with the form and a Browse... button that opens a file dialog. The getters trim what the
 * user typed, and the dump and restore paths come back paired with the tool's name. clear empties
 * all three fields.
 */
package t3.utils.connman.tools;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The paths of the MongoDB shell, mongodump and mongorestore, each in a text field with a
 * Browse... button that picks the program's file.
 */
public class MongoConnectionControls extends Composite {

    private final Text shellText;
    private final Text dumpText;
    private final Text restoreText;

    public MongoConnectionControls(Composite parent) {
        super(parent, SWT.NONE);
        // Three grid columns hold one row's label, field and button, so each addRow call fills
        // exactly one row.
        setLayout(new GridLayout(3, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        shellText = addRow("MongoDB shell (mongo or mongosh):");
        dumpText = addRow("mongodump:");
        restoreText = addRow("mongorestore:");
    }

    private Text addRow(String label) {
        new Label(this, SWT.NONE).setText(label);
        Text text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            // The dialog starts from the field's current path; cancelling returns null and leaves
            // the field as it was.
            dialog.setFileName(text.getText());
            String path = dialog.open();
            if (path != null) {
                text.setText(path);
            }
        });
        return text;
    }

    public String getPrimaryPath() {
        // Trimmed, so a path typed with surrounding spaces such as " /usr/bin/mongosh " comes back
        // as /usr/bin/mongosh, while the setters store text as given.
        return shellText.getText().trim();
    }

    public void setPrimaryPath(String path) {
        shellText.setText(path);
    }

    public void setDumpPath(String path) {
        dumpText.setText(path);
    }

    public void setRestorePath(String path) {
        restoreText.setText(path);
    }

    /** The mongodump path as a tool option: the tool's name and its path. */
    public Pair<String, String> getDumpOption() {
        return new Pair<>("mongodump", dumpText.getText().trim());
    }

    /** The mongorestore path as a tool option: the tool's name and its path. */
    public Pair<String, String> getRestoreOption() {
        return new Pair<>("mongorestore", restoreText.getText().trim());
    }

    /** Empties the three paths. */
    public void clear() {
        shellText.setText("");
        dumpText.setText("");
        restoreText.setText("");
    }
}
