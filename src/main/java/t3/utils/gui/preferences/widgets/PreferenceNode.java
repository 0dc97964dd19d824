/*
 * Radio buttons for OpenAction, a new-tab checkbox and a page-size spinner, loaded from
 * Preferences in reloadSettings and written back in saveSettings. Because the checkbox applies
 * only to the collection view, refreshContent enables it from that radio's state, and
 * reloadSettings calls it after loading.
 */
package t3.utils.gui.preferences.widgets;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.gui.license.SectionPage;
import t3.utils.prefs.OpenAction;
import t3.utils.prefs.Preferences;

/**
 * The Appearance page: where a collection opens on a double-click, whether it always opens in a
 * new tab (only for the collection view), and how many documents a result page shows.
 */
public class PreferenceNode extends SectionPage {

    /**
     * Indexed by OpenAction ordinal, so the enum must declare its constants in this order and have
     * no more than four.
     */
    private static final String[] ACTION_NAMES = {"Collection view", "IntelliShell", "SQL", "Aggregation Editor"};

    private final Button[] actions = new Button[OpenAction.values().length];
    private Button newTab;
    private Spinner pageSize;

    public PreferenceNode(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        Label open = new Label(content, SWT.NONE);
        open.setText("Open a collection in:");
        open.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        addSearchEntry(() -> new Pair<>(open.getText(), open));
        for (OpenAction action : OpenAction.values()) {
            Button choice = new Button(content, SWT.RADIO);
            choice.setText(ACTION_NAMES[action.ordinal()]);
            choice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            choice.addSelectionListener(new ActionSelectListener(this));
            actions[action.ordinal()] = choice;
        }
        newTab = new Button(content, SWT.CHECK);
        newTab.setText("Always open a collection in a new tab");
        newTab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        addSearchEntry(() -> new Pair<>(newTab.getText(), newTab));
        Label size = new Label(content, SWT.NONE);
        size.setText("Documents per result page:");
        addSearchEntry(() -> new Pair<>(size.getText(), size));
        pageSize = new Spinner(content, SWT.BORDER);
        // Starts at 50 and allows 1 to 10000 with no decimal digits; the arrows step by 10 and the
        // page keys by 100.
        pageSize.setValues(50, 1, 10000, 0, 10, 100);
        reloadSettings();
    }

    /** Only the collection view can be told to open in a new tab each time. */
    @Override
    protected void refreshContent() {
        // Only enables or disables the box; a checked box stays checked while greyed out, and
        // saveSettings still stores its value.
        newTab.setEnabled(actions[OpenAction.COLLECTION_VIEW.ordinal()].getSelection());
    }

    @Override
    public void saveSettings() {
        Preferences preferences = Preferences.getInstance();
        for (OpenAction action : OpenAction.values()) {
            // With no radio selected, the stored open action is left as it was.
            if (actions[action.ordinal()].getSelection()) {
                preferences.setDefaultOpenAction(action);
            }
        }
        preferences.setNewTabAlways(newTab.getSelection());
        preferences.setPageSize(pageSize.getSelection());
    }

    @Override
    protected void reloadSettings() {
        Preferences preferences = Preferences.getInstance();
        OpenAction stored = preferences.getDefaultOpenAction();
        for (OpenAction action : OpenAction.values()) {
            actions[action.ordinal()].setSelection(action == stored);
        }
        newTab.setSelection(preferences.isNewTabAlways());
        // The spinner clamps the stored value into 1..10000, e.g. a stored 20000 shows as 10000
        // and is saved that way.
        pageSize.setSelection(preferences.getPageSize());
        // Called last, so the checkbox's enabled state matches the radio just selected from the
        // stored action.
        refreshContent();
    }
}
