/*
 * A preferences page whose only contents are the notice built by SectionPage's notBuilt.
 */
package t3.eldanex.gui.ssh.prefs;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.ssh.model.types.ItemType;
import t3.utils.gui.license.SectionPage;

/**
 * The SSH Profiles page of the preferences. SSH profiles are not part of this build yet, and the
 * page says so.
 */
public class SshPanel extends SectionPage {

    /**
     * The context is taken but not kept, so the page reads nothing from it; ItemType.findContext
     * never yields one anyway.
     */
    public SshPanel(Composite parent, ItemType context) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = notBuilt(parent, "SSH profile");
    }
}
