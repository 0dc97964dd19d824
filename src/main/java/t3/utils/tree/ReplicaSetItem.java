/*
 * Reads a replica set's members by running isMaster on the admin database. Every host listed as a
 * host, passive or arbiter becomes a child node, reusing nodes from the last read. Until that read
 * succeeds, the node claims to have children so it can be expanded.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.gui.icons.ButtonKind;

/**
 * The replica set a server node is connected to. Its children are the members the server reports
 * (hosts, passive members and arbiters).
 */
public class ReplicaSetItem extends StatsNode {

    public ReplicaSetItem(ServerNode server, String setName) {
        super(server, setName);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.FolderConnections;
    }

    @Override
    public boolean hasChildren() {
        return !isLoaded() || super.hasChildren();
    }

    @Override
    protected List<ReplicaMemberItem> readChildren() {
        // StatsNode.reload catches this exception and shows it as an info node in place of
        // members.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected");
        }
        Document hello = getConnection().getDatabase("admin").runCommand(new Document("isMaster", 1));
        List<ReplicaMemberItem> members = new ArrayList<>();
        for (String key : List.of("hosts", "passives", "arbiters")) {
            // A missing list yields nothing, so a set without arbiters has no arbiter nodes.
            // Members keep the order hosts, passives, arbiters.
            for (String host : hello.getList(key, String.class, List.of())) {
                members.add(reuse(children, ReplicaMemberItem.class, host, () -> new ReplicaMemberItem(this, host)));
            }
        }
        return members;
    }
}
