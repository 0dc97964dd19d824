/*
 * Immutable host and port pair, set once by the constructor and only read afterwards.
 */
package t3.utils.connman.hosts;

/**
 * The host and port of a replica set member.
 */
public final class HostInfo {

    private final String host;
    private final int port;

    public HostInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
