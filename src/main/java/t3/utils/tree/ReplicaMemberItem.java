/*
 * One replica set member, whose node name is the host string the server reported; getHostInfo
 * splits that string into host and port.
 */
package t3.utils.tree;

import com.mongodb.ServerAddress;

import t3.utils.connman.hosts.HostInfo;
import t3.utils.gui.icons.ButtonKind;

/**
 * A member of a replica set, named by its host and port; it can be reached by a direct
 * connection.
 */
public class ReplicaMemberItem extends StatsNode {

    public ReplicaMemberItem(ReplicaSetItem replicaSet, String host) {
        super(replicaSet, host);
    }

    /** The member's host and port. */
    public HostInfo getHostInfo() {
        // The driver's ServerAddress parses the host:port string; a name without a port gets the
        // driver's default port.
        ServerAddress address = new ServerAddress(getName());
        return new HostInfo(address.getHost(), address.getPort());
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.OpenConnectionsTreeFolder;
    }
}
