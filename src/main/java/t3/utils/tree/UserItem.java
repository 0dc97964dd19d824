/*
 * Represents one user of a database in the tree and fetches its current definition from the server
 * on demand. getUser runs usersInfo against the node's database on every call, so the result
 * reflects changes made since the tree was read. When the server returns no such user, it falls
 * back to a bare user with no roles.
 */
package t3.utils.tree;

import java.util.List;

import org.bson.Document;

import t3.utils.auth.model.UserData;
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

    /**
     * @return The user as usersInfo describes it now; only its name, database and no roles when the
     * server no longer knows it.
     * @throws IllegalStateException when the connection is closed
     */
    public UserData getUser() {
        // Filters usersInfo by both name and database, so a user with the same name in another
        // database is not returned.
        Document answer = database().runCommand(new Document("usersInfo",
                new Document("user", getName()).append("db", getDatabaseName())));
        // A reply without a "users" field is read as an empty list rather than null.
        List<Document> users = answer.getList("users", Document.class, List.of());
        // For a vanished user "app" in "shop", this gives {user: "app", db: "shop", roles: []};
        // otherwise the first match is used.
        return new UserData(users.isEmpty()
                ? new Document("user", getName()).append("db", getDatabaseName()).append("roles", List.of())
                : users.get(0));
    }
}
