/*
 * One database role. getRole asks the server with rolesInfo for this role name in the node's
 * database, including privileges, and turns the first answer into RoleData.
 */
package t3.utils.tree;

import java.util.List;

import org.bson.Document;

import t3.utils.auth.model.PrincipalType;
import t3.utils.auth.model.RoleData;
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

    /**
     * @return The role as rolesInfo describes it now, with its privileges; only its name and
     * database when the server no longer knows it.
     * @throws IllegalStateException when the connection is closed
     */
    public RoleData getRole() {
        // Both the name and the database are sent because role names are scoped per database.
        // database() throws when the connection is closed.
        Document answer = database().runCommand(new Document("rolesInfo",
                new Document("role", getName()).append("db", getDatabaseName())).append("showPrivileges", true));
        List<Document> roles = answer.getList("roles", Document.class, List.of());
        // An empty roles list means the server does not know the role, so a RoleData holding just
        // the name and the database is built.
        if (roles.isEmpty()) {
            RoleData role = new RoleData(getName(), getDatabaseName());
            role.setType(PrincipalType.USER);
            return role;
        }
        return RoleData.from(roles.get(0));
    }
}
