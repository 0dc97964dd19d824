package t3.utils.tree;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.tree.folders.RolesFolder;

/**
 * A role defined in a database.
 */
public class RoleItem extends NamespaceItem {

    public RoleItem(RolesFolder group, String name) {
        super(group, name);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.LockLocked;
    }

    public RolesFolder getGroup() {
        return (RolesFolder) getParentNode();
    }
}
