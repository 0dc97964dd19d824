/*
 * Lists the roles defined in a database by running rolesInfo on it, making one RoleItem for each
 * returned role name in the order the server sends them.
 */
package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.RoleItem;

/**
 * The Roles folder of a database: the roles defined in it, read with rolesInfo when it is
 * expanded.
 */
public class RolesFolder extends ContainerItem<RoleItem> {

    public RolesFolder(ConnectionNode database) {
        super(database, "Roles", RoleItem.class);
    }

    @Override
    public boolean hasChildren() {
        // Answers true until the first read, so the folder can be expanded before any rolesInfo
        // call.
        return !isLoaded() || super.hasChildren();
    }

    @Override
    protected List<RoleItem> readChildren() {
        // rolesInfo: 1 returns the user-defined roles of the database the command runs on.
        Document answer = database().runCommand(new Document("rolesInfo", 1));
        List<RoleItem> roles = new ArrayList<>();
        // A reply without "roles" gives no children rather than an error.
        for (Document role : answer.getList("roles", Document.class, List.of())) {
            String name = role.getString("role");
            roles.add(reuse(children, RoleItem.class, name, () -> new RoleItem(this, name)));
        }
        return roles;
    }
}
