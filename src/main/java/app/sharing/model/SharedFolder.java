/*
 * Holds what the client knows of one Team Sharing folder the account belongs to. Identity rests on
 * the id alone.
 */
package app.sharing.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import t3.sharing.ShareRole;

/**
 * A Team Sharing folder the current account is a member of: its id, its name, whether the
 * account may still reach it, the account's role in it and the ids of the items shared in it.
 */
public class SharedFolder {

    private final UUID id;
    private final String name;
    private final boolean accessible;
    private final ShareRole role;
    private final List<String> memberIds;

    public SharedFolder(UUID id, String name, boolean accessible) {
        // Defaults to a READONLY role and a new, empty, mutable list.
        this(id, name, accessible, ShareRole.READONLY, new ArrayList<>());
    }

    public SharedFolder(UUID id, String name, boolean accessible, ShareRole role, List<String> memberIds) {
        this.id = id;
        this.name = name;
        this.accessible = accessible;
        this.role = role;
        // Keeps the caller's list itself, so later changes to it show through getMemberIds.
        this.memberIds = memberIds;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public ShareRole getRole() {
        return role;
    }

    /** The ids of the items shared in the folder. */
    public List<String> getMemberIds() {
        return memberIds;
    }

    /** The folder's id as the explorer keys resources. */
    public String getResourceId() {
        // Throws NullPointerException when the folder has no id.
        return id.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts: two objects for one folder with different names or roles are equal,
        // and two null ids are equal too.
        return o instanceof SharedFolder other && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
