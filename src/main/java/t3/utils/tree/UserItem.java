package t3.utils.tree;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.tree.folders.UsersFolder;

/**
 * A user defined in a database.
 */
public class UserItem extends NamespaceItem {

    public UserItem(UsersFolder group, String name) {
        super(group, name);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.Profile;
    }

    public UsersFolder getGroup() {
        return (UsersFolder) getParentNode();
    }
}
