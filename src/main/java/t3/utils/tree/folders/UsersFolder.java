/*
 * Lists the users of a database by running usersInfo on it, making one UserItem for each returned
 * user name in the order the server sends them.
 */
package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.UserItem;

/**
 * The Users folder of a database, read with usersInfo when it is expanded.
 */
public class UsersFolder extends ContainerItem<UserItem> {

    public UsersFolder(ConnectionNode database) {
        super(database, "Users", UserItem.class);
    }

    @Override
    public boolean hasChildren() {
        // True until the first read, so the folder shows as expandable without a usersInfo call.
        return !isLoaded() || super.hasChildren();
    }

    @Override
    protected List<UserItem> readChildren() {
        // usersInfo: 1 returns the users of the database the command runs on.
        Document answer = database().runCommand(new Document("usersInfo", 1));
        List<UserItem> users = new ArrayList<>();
        // A reply without "users" gives an empty folder.
        for (Document user : answer.getList("users", Document.class, List.of())) {
            String name = user.getString("user");
            users.add(reuse(children, UserItem.class, name, () -> new UserItem(this, name)));
        }
        return users;
    }
}
