/*
 * Sorts a server-kept "system." collection by its exact name, so the tree can treat the users,
 * roles and stored-function collections apart from the rest. Every check compares getName()
 * case-sensitively with a fixed full name: "system.users" matches isUsersCollection, but
 * "System.users" and "system.users2" do not.
 */
package t3.utils.tree;

/**
 * A collection whose name starts with "system.", kept by the server: users, roles, stored
 * functions (system.js), the profiler's data and the like. It is shown in its database's System
 * folder.
 */
public class SystemCollection extends CollectionNode {

    public SystemCollection(StatsNode parentNode, String name) {
        super(parentNode, name);
    }

    public boolean isUsersCollection() {
        return "system.users".equals(getName());
    }

    public boolean isRolesCollection() {
        return "system.roles".equals(getName());
    }

    /**
     * @return Whether the collection opens in its own viewer; users and roles have dedicated tabs
     * instead.
     */
    public boolean isSystemCollection() {
        // True for every system collection except the two named above: "system.js" and
        // "system.profile" give true, while "system.roles" gives false.
        return !isUsersCollection() && !isRolesCollection();
    }

    /**
     * @return Whether the collection holds the stored functions, which have their own editor.
     */
    public boolean isEditable() {
        return "system.js".equals(getName());
    }

    /**
     * @return Whether the collection holds user data worth copying: the stored functions.
     */
    public boolean isCopyable() {
        // Both conditions must hold, so a system.js node whose connection is not open gives false.
        return isEditable() && isConnected();
    }

    @Override
    public boolean supportsValidator() {
        // System collections never offer a validator, whatever CollectionNode answers.
        return false;
    }
}
