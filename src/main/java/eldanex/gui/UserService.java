/*
 * Fetches a database's users with the usersInfo command and returns the reply's users list; an
 * error from the server reaches the caller.
 */
package eldanex.gui;

import java.util.List;

import org.bson.Document;

import t3.utils.connman.Connection;

/**
 * Reads the users defined on a database.
 */
public class UserService {

    /** The users of the database as usersInfo describes them; the server's error is thrown. */
    public List<Document> getUsers(Connection connection, String database) {
        return connection.getDatabase(database).runCommand(new Document("usersInfo", 1))
                .getList("users", Document.class);
    }
}
