/*
 * Wraps a driver server address and reads the host, port and display name from it; the address
 * cannot be replaced after construction.
 */
package t3.utils.connman.config;

import com.mongodb.ServerAddress;

/**
 * One server of a connection: its host and port.
 */
public class ConnectionConfig {

    private final ServerAddress address;

    public ConnectionConfig(ServerAddress address) {
        this.address = address;
    }

    public String getHost() {
        return address.getHost();
    }

    public int getPort() {
        return address.getPort();
    }

    /** The server as menus list it, "host:port". */
    public String getDisplayName() {
        return address.toString();
    }
}
