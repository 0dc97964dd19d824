package app.sharing.model;

import java.util.UUID;

/**
 * A Team Sharing folder the current account is a member of: its id, its name and whether the
 * account may still reach it.
 */
public class SharedFolder {

    private final UUID id;
    private final String name;
    private final boolean accessible;

    public SharedFolder(UUID id, String name, boolean accessible) {
        this.id = id;
        this.name = name;
        this.accessible = accessible;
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
}
