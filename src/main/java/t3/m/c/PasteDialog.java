/*
 * Resolves name clashes after a drop: for each pair of existing and dropped item it offers Replace
 * or Keep both. On OK it records the choices in two maps keyed by the dropped item's resource id.
 * Callers open the dialog and then read getIdMapping and getNameMapping. When there are no clashes
 * the dialog is never shown, open returns OK at once and both maps stay empty.
 */
package t3.m.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.explorer.tree.ResourceNode;

/**
 * Asks, for each dropped item that meets an item of the same name where it is dropped, whether it
 * replaces that item or is added beside it under another name. Opens only when there is such a
 * conflict.
 */
public class PasteDialog extends Dialog {

    private final List<Pair<ResourceNode, ResourceNode>> conflicts;
    private final List<Button> replaceButtons = new ArrayList<>();
    /**
     * Filled only in okPressed, so a Cancel leaves both maps empty.
     */
    private final Map<String, String> idMapping = new HashMap<>();
    private final Map<String, String> nameMapping = new HashMap<>();

    /**
     * @param conflicts Each pair: the item already there, the item dropped on it.
     */
    public PasteDialog(Shell parent, List<?> droppedIds, List<Pair<ResourceNode, ResourceNode>> conflicts) {
        super(parent);
        this.conflicts = conflicts;
    }

    @Override
    public int open() {
        if (conflicts.isEmpty()) {
            return Window.OK;
        }
        return super.open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Items with the same name");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        // Rows are built in the order of conflicts, and each Replace button is appended to
        // replaceButtons, so index i of both lists names the same clash; okPressed relies on that.
        for (Pair<ResourceNode, ResourceNode> conflict : conflicts) {
            new Label(area, SWT.NONE).setText("\"" + conflict.getFirst().getName() + "\" is there already:");
            // SWT groups radio buttons by parent, so each clash gets its own composite to keep its
            // two choices apart from the other rows.
            Composite choice = new Composite(area, SWT.NONE);
            choice.setLayout(new GridLayout(2, false));
            Button replace = new Button(choice, SWT.RADIO);
            replace.setText("Replace it");
            // Replace starts selected, so confirming without touching a row replaces that item.
            replace.setSelection(true);
            new Button(choice, SWT.RADIO).setText("Keep both");
            replaceButtons.add(replace);
        }
        return area;
    }

    /** A replaced item maps the dropped id to the existing one; one kept beside it gets a new name. */
    @Override
    protected void okPressed() {
        for (int i = 0; i < conflicts.size(); i++) {
            ResourceNode existing = conflicts.get(i).getFirst();
            ResourceNode dropped = conflicts.get(i).getSecond();
            // Example: dropping "Orders" with id d1 on an existing item with id e1 puts d1 to e1
            // in idMapping under Replace, or d1 to "Orders (copy)" in nameMapping under Keep both.
            if (replaceButtons.get(i).getSelection()) {
                idMapping.put(dropped.getResourceId(), existing.getResourceId());
            } else {
                nameMapping.put(dropped.getResourceId(), dropped.getName() + " (copy)");
            }
        }
        // The buttons are read before this call because closing the dialog disposes them.
        super.okPressed();
    }

    /** Dropped id to the id of the item it replaces. */
    public Map<String, String> getIdMapping() {
        return idMapping;
    }

    /** Dropped id to the new name of the item kept beside its namesake. */
    public Map<String, String> getNameMapping() {
        return nameMapping;
    }
}
