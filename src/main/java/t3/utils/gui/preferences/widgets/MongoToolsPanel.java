/*
 * Preference page for the MongoDB tool paths, built around a MongoConnectionControls panel.
 * createContents builds the panel, registers the text of its labels and buttons as search entries,
 * then fills it from Preferences. Reload and reset refill it from stored values, and saveSettings
 * writes them back. connectionPanel is set only in createContents, so the other methods need that
 * to have run first.
 */
package t3.utils.gui.preferences.widgets;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.tools.MongoConnectionControls;
import t3.utils.gui.license.SectionPage;
import t3.utils.prefs.Preferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class MongoToolsPanel extends SectionPage {

    private MongoConnectionControls connectionPanel;

    public MongoToolsPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create()
                .margins(25, 0)
                .spacing(-1, 10)
                .build()
        );
        content.setLayoutData(
                GridDataBuilder.create()
                        .grab(true, false)
                        .build()
        );

        connectionPanel = new MongoConnectionControls(content);
        // register the text of every nested label and button as a search entry
        var deque = new ArrayDeque<>(Arrays.asList(connectionPanel.getChildren()));
        // Breadth-first: pop takes the head while addAll appends to the tail, so each nesting
        // depth is handled before the next. Only Label and Button text is kept; composites are
        // expanded and other controls skipped.
        while (!deque.isEmpty()) {
            var control = deque.pop();
            String keyword = null;
            if (control instanceof Label) {
                keyword = ((Label) control).getText();
            } else if (control instanceof Button) {
                keyword = ((Button) control).getText();
            } else if (control instanceof Composite) {
                deque.addAll(Arrays.asList(((Composite) control).getChildren()));
            }
            if (keyword != null) {
                // keyword is assigned more than once, so it is not effectively final and the
                // lambda cannot capture it; temp is a single-assignment copy.
                var temp = keyword;
                addSearchEntry(() -> new Pair<>(temp, control));
            }
        }
        reloadSettings();
    }

    @Override
    public void saveSettings() {
        Preferences.getInstance().setShellPath(connectionPanel.getPrimaryPath());
        Preferences.getInstance().setOption(connectionPanel.getDumpOption(), true);
        Preferences.getInstance().setOption(connectionPanel.getRestoreOption(), true);
    }

    @Override
    protected void reloadSettings() {
        // Cleared before refilling so no earlier input survives.
        connectionPanel.clear();
        connectionPanel.setPrimaryPath(Preferences.getInstance().getShellPath());
        connectionPanel.setRestorePath(Preferences.getInstance().getToolPath("mongorestore"));
        connectionPanel.setDumpPath(Preferences.getInstance().getToolPath("mongodump"));
    }

    @Override
    public void resetSettings() {
        // Reverts to the stored values, the same as a reload.
        reloadSettings();
    }
}
