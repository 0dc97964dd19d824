package t3.sharing.explorer;

import java.time.Instant;
import java.util.UUID;

import app.explorer.tree.ResourceNode;
import app.explorer.tree.ShortcutNode;
import app.explorer.tree.SqlConnectionItem;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import t3.sharing.ResourceDetails;
import t3.utils.connman.ConnectionInfo;
import t3.utils.gui.icons.ButtonKind;

/**
 * A resource kept by the Team Sharing service: its id, name, kind, the folder resource it lies in,
 * who shared it and when, and its content as the service keeps it (a connection's URI, a query's
 * text).
 */
public class SharedResource extends SymbolDisplayPart {

    private final UUID id;
    private final String name;
    private final ConnectionType type;
    private final String parentId;
    private final String ownerEmail;
    private final Instant modified;
    private final String content;

    public SharedResource(UUID id, String name, ConnectionType type, String parentId, String ownerEmail,
            Instant modified, String content) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.parentId = parentId;
        this.ownerEmail = ownerEmail;
        this.modified = modified;
        this.content = content;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ButtonKind getIcon() {
        return type == null ? ButtonKind.LocalFolder : type.getIcon();
    }

    @Override
    public ConnectionType getConnectionType() {
        return type;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    /** The content as the service keeps it. */
    public String getText() {
        return content;
    }

    @Override
    public ResourceDetails getDetails() {
        String location = type == ConnectionType.MONGODB_CONNECTION ? content : null;
        return new ResourceDetails(id.toString(), parentId, location, type == null).withOwner(ownerEmail, ownerEmail, modified);
    }

    /** A shared connection's content is a connection to its URI; other content is the text. */
    @Override
    public Object getTreeItem() {
        if (type != ConnectionType.MONGODB_CONNECTION) {
            return content;
        }
        ConnectionInfo info = new ConnectionInfo();
        info.setName(name);
        info.setUri(content);
        return info;
    }

    @Override
    public ResourceNode createNode(TreeNode parent) {
        if (type == ConnectionType.MONGODB_CONNECTION) {
            return new ShortcutNode(this, parent);
        }
        return type == ConnectionType.SQL_CONNECTION ? new SqlConnectionItem(this, parent) : super.createNode(parent);
    }
}
