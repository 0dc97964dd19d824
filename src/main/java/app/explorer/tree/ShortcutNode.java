/*
 * Connection item for a shortcut. Its content future replaces a null result with a new
 * ConnectionInfo. Its secondary text is the first key combination of the shortcut found for its
 * resource id, or empty when no shortcut exists.
 */
package app.explorer.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import t3.sharing.explorer.SymbolDisplayPart;
import t3.utils.connman.ConnectionInfo;
import t3.utils.keys.Shortcut;

public class ShortcutNode extends ConnectionItem implements Visitable {

    public ShortcutNode(SymbolDisplayPart item, TreeNode parent) {
        super(item, parent);
    }

    public ShortcutNode(String key, TreeNode parent) {
        super(key, parent);
    }

    @Override
    public CompletableFuture fetchContent() {
        return super.fetchContent()
                .thenApply(contentReference -> Objects.requireNonNullElseGet(contentReference, ConnectionInfo::new));
    }

    @Override
    public String getSecondaryText() {
        Shortcut queryShortcut = ConnectionInfo.findShortcut(getResourceId());
        return queryShortcut == null ? "" : queryShortcut.formatFirstKeyCombination();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
