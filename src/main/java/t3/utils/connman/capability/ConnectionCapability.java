/*
 * Pairs a capability with the lowest server version that has it. Instances come only from of,
 * which builds that version from a major and a minor number.
 */
package t3.utils.connman.capability;

import t3.utils.connman.version.ServerVersion;

/**
 * Something a connection can do from a server version on.
 */
public final class ConnectionCapability {

    private final ServerVersion minimumVersion;

    private ConnectionCapability(ServerVersion minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    public static ConnectionCapability of(int major, int minor) {
        return new ConnectionCapability(ServerVersion.of(major, minor));
    }

    public ServerVersion getMinimumVersion() {
        return minimumVersion;
    }
}
