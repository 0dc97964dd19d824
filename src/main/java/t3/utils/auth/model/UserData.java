/*
 * Reads a user's name, database and roles on demand from the usersInfo document it wraps, so each
 * getter sees that document as it is at the time of the call.
 */
package t3.utils.auth.model;

import java.util.List;

import org.bson.Document;

/**
 * A user of a database, as usersInfo describes it: {user, db, roles: [{role, db}], ...}.
 */
public class UserData {

    private final Document details;

    public UserData(Document details) {
        this.details = details;
    }

    public String getName() {
        return details.getString("user");
    }

    public String getDatabase() {
        return details.getString("db");
    }

    /**
     * @return The roles granted to the user.
     */
    public List<RoleData> getRoles() {
        // A user with no roles field gets an empty list; each role document is turned into a
        // RoleData by RoleData.from.
        return details.getList("roles", Document.class, List.of()).stream().map(RoleData::from).toList();
    }

    /**
     * @return The user's document as the server gave it.
     */
    public Document getDetails() {
        return details;
    }
}
