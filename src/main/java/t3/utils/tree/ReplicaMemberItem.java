package t3.utils.tree;

import t3.utils.gui.icons.ButtonKind;

/**
 * A member of a replica set, named by its host and port; it can be reached by a direct
 * connection.
 */
public class ReplicaMemberItem extends StatsNode {

    public ReplicaMemberItem(ReplicaSetItem replicaSet, String host) {
        super(replicaSet, host);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.OpenConnectionsTreeFolder;
    }
}
