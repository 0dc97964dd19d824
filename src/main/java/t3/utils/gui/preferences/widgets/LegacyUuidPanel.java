/*
 * Builds one radio button per UuidType constant, indexed by ordinal, all in the same composite so
 * that only one can be selected at a time. reloadSettings selects the stored type, and
 * saveSettings stores whichever one is selected.
 */
package t3.utils.gui.preferences.widgets;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.DocLinks;
import t3.utils.gui.license.SectionPage;
import t3.utils.prefs.Preferences;
import t3.utils.prefs.UuidType;

/**
 * The Legacy UUID page: the byte order in which legacy UUIDs (binary subtype 3) are read and
 * shown, one choice per driver, with a link to the help.
 */
public class LegacyUuidPanel extends SectionPage {

    private Button[] choices;

    public LegacyUuidPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout());
        Label title = new Label(content, SWT.NONE);
        title.setText("Legacy UUID encoding:");
        addSearchEntry(() -> new Pair<>(title.getText(), title));
        // Labels are looked up by ordinal, so UuidType must have at most four constants, declared
        // in this order; a fifth would fail with an index out of bounds.
        String[] names = {"Unspecified (bytes as stored)", ".NET (C#) driver", "Java driver", "Python driver"};
        choices = new Button[UuidType.values().length];
        for (UuidType type : UuidType.values()) {
            Button choice = new Button(content, SWT.RADIO);
            choice.setText(type.toShortString() + ": " + names[type.ordinal()]);
            choices[type.ordinal()] = choice;
            // Each choice gets its own search entry as well as the title, so searching for a
            // driver name finds this page.
            addSearchEntry(() -> new Pair<>(choice.getText(), choice));
        }
        Link help = new Link(content, SWT.NONE);
        help.setText(DocLinks.helpLinks.anchor("About legacy UUID encodings"));
        help.addSelectionListener(new LaunchLinkListener(this));
        reloadSettings();
    }

    @Override
    public void saveSettings() {
        for (UuidType type : UuidType.values()) {
            if (choices[type.ordinal()].getSelection()) {
                // With no button selected, nothing is stored and the old value stays.
                Preferences.getInstance().setUuidType(type);
            }
        }
    }

    @Override
    protected void reloadSettings() {
        UuidType stored = Preferences.getInstance().getUuidType();
        for (UuidType type : UuidType.values()) {
            // If the stored type were null, every button would end up unselected.
            choices[type.ordinal()].setSelection(type == stored);
        }
    }
}
