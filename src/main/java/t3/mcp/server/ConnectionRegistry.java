/*
 * Filters the connections that are open now down to a fixed set of allowed ids, which are copied
 * once at construction.
 */
package t3.mcp.server;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * The open connections the MCP server may use: those of the saved connections the user allowed.
 */
public class ConnectionRegistry {
    private final Set<UUID> allowed;

    public ConnectionRegistry(Set<UUID> allowed) {
        // Set.copyOf copies the ids, so later changes to the caller's set have no effect here, and
        // it throws on a null element.
        this.allowed = Set.copyOf(allowed);
    }

    /** The allowed open connections. */
    public List<Connection> list() {
        // Reads the connection manager on every call, so connections opened or closed later show
        // up at once.
        return ConnectionManager.getInstance().getConnections().stream()
            .filter(c -> allowed.contains(c.getId())).toList();
    }

    /** The allowed open connection of the id. */
    public Optional<Connection> find(UUID id) {
        // Empty both when the id is not allowed and when that connection is not open.
        return list().stream().filter(c -> c.getId().equals(id)).findFirst();
    }
}
