/*
 * Adds no state or behaviour to its parent; the type alone marks a server that tools may target on
 * its own.
 */
package t3.utils.connman.config;

import com.mongodb.ServerAddress;

/**
 * A server of a multi-server connection (a replica set member or a mongos) that can be reached on
 * its own, so tools can run against that server rather than the whole connection.
 */
public class ConnectionProxyConfig extends ConnectionConfig {

    public ConnectionProxyConfig(ServerAddress address) {
        super(address);
    }
}
