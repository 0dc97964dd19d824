package t3.utils.auth.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.Document;

/**
 * A role of a database: its name, the privileges it grants and the roles it inherits. It also
 * stands for a role granted to a user or inherited by a role, where only name and database count.
 */
public class RoleData {

    private final String name;
    private final String database;
    private PrincipalType type;
    private List<Document> privileges = new ArrayList<>();
    private List<RoleData> roles = new ArrayList<>();

    public RoleData(String name, String database) {
        this.name = name;
        this.database = database;
    }

    /**
     * @return The role described by a rolesInfo document, or named by a {role, db} entry of a
     * user's or role's roles.
     */
    public static RoleData from(Document info) {
        RoleData role = new RoleData(info.getString("role"), info.getString("db"));
        // A plain {role, db} entry has no isBuiltin field and so counts as USER; missing
        // privileges or roles give empty lists.
        role.setType(info.getBoolean("isBuiltin", false) ? PrincipalType.BUILTIN : PrincipalType.USER);
        role.setPrivileges(info.getList("privileges", Document.class, List.of()));
        // Inherited roles are parsed by this same method, so nested role entries become RoleData
        // objects too.
        role.setRoles(info.getList("roles", Document.class, List.of()).stream().map(RoleData::from).toList());
        return role;
    }

    public String getName() {
        return name;
    }

    public String getDatabase() {
        return database;
    }

    public PrincipalType getType() {
        return type;
    }

    public void setType(PrincipalType type) {
        this.type = type;
    }

    /**
     * @return The privileges as the server lists them: {resource: {db, collection}, actions: [..]}.
     */
    public List<Document> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<Document> privileges) {
        this.privileges = new ArrayList<>(privileges);
    }

    /**
     * @return The roles this role inherits.
     */
    public List<RoleData> getRoles() {
        // Like getPrivileges, this returns the role's own list, so changes made through it affect
        // this role.
        return roles;
    }

    public void setRoles(List<RoleData> roles) {
        this.roles = new ArrayList<>(roles);
    }

    /**
     * @return The role as the server names it in lists of roles: {role, db}.
     */
    public Document toDocument() {
        return new Document("role", name).append("db", database);
    }

    @Override
    public boolean equals(Object o) {
        // Type, privileges and inherited roles are ignored, so two roles with the same name and
        // database are equal even when only one has been fully read.
        return o instanceof RoleData other && Objects.equals(name, other.name) && Objects.equals(database, other.database);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, database);
    }

    /**
     * @return name@database, as the dialogs list the role.
     */
    @Override
    public String toString() {
        // For example, role read on database admin shows as read@admin.
        return name + "@" + database;
    }
}
