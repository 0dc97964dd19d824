package eldanex.gui;

import org.bson.Document;

/**
 * Opens the tabs listing the users and the roles of a database.
 */
public final class SecurityTabs {

    private SecurityTabs() {
    }

    /** Opens a tab with the database's users, as usersInfo lists them. */
    public static void openUsers(AppWindow appWindow, DatabaseTarget target) {
        appWindow.openCommandTab("Users - " + target.database(), target.connection(), target.database(),
                new Document("usersInfo", 1));
    }

    /** Opens a tab with the roles defined in the database and their privileges, as rolesInfo lists them. */
    public static void openRoles(AppWindow appWindow, DatabaseTarget target) {
        appWindow.openCommandTab("Roles - " + target.database(), target.connection(), target.database(),
                new Document("rolesInfo", 1).append("showPrivileges", true));
    }
}
