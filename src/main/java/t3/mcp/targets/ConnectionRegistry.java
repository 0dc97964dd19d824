/*
 * Turns the open tabs of a tab folder into McpTarget views, reading the folder again on each call
 * instead of caching the tabs. Only the tab ids are kept across calls, in a map from each tab's
 * control to a random UUID, so the same open tab always yields the same id. The folder is one set
 * by setFolder or, by default, the one the main window gives. findTab maps an id back to its
 * control, but only for tabs that getTargets or getSelectedTarget has already turned into targets.
 */
package t3.mcp.targets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import eldanex.gui.AppWindow;
import eldanex.gui.CollectionTab;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.eldanex.gui.intellishell.IntelliShellPanel;
import t3.eldanex.gui.sqltab.SqlTabPanel;
import t3.utils.connman.Connection;

/**
 * The main window's open tabs the AI helper can take as context (collection tabs, aggregation
 * editors, IntelliShell and SQL tabs), read afresh from the tab folder at each call; a tab keeps
 * its id while it is open.
 */
public final class ConnectionRegistry {
    /**
     * Shared by all callers so the tab ids stay the same between them.
     */
    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    /**
     * Weak keys let a closed tab's control, once no longer reachable, drop its id; while the tab
     * is open, repeated calls reuse the same UUID.
     */
    private final Map<Control, UUID> ids = new WeakHashMap<>();
    /**
     * Null until setFolder is called; a disposed folder counts as unset.
     */
    private CTabFolder folder;

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /** Reads the tabs of this folder instead of the main window's (for a window of its own, or a test). */
    public void setFolder(CTabFolder folder) {
        this.folder = folder;
    }

    /** The tab folder read: the one set, else the main window's. */
    public CTabFolder getFolder() {
        // The main window may be absent, and then every reader gets null and treats it as no tabs.
        if (folder == null || folder.isDisposed()) {
            AppWindow window = AppWindow.getInstance();
            return window == null ? null : window.getActiveTab();
        }
        return folder;
    }

    public List<McpTarget> getTargets() {
        List<McpTarget> targets = new ArrayList<>();
        CTabFolder tabs = getFolder();
        // With no folder or a disposed one, the list is empty rather than null.
        if (tabs != null && !tabs.isDisposed()) {
            // Follows the folder's tab order; tabs of kinds toTarget does not know are skipped.
            for (CTabItem item : tabs.getItems()) {
                McpTarget target = toTarget(item.getControl(), item.getText());
                if (target != null) {
                    targets.add(target);
                }
            }
        }
        return targets;
    }

    /** The target of the folder's selected tab, or null. */
    public McpTarget getSelectedTarget() {
        CTabFolder tabs = getFolder();
        // Null when there is no folder or no tab is selected.
        CTabItem item = tabs == null || tabs.isDisposed() ? null : tabs.getSelection();
        return item == null ? null : toTarget(item.getControl(), item.getText());
    }

    /** The open tab of the target's id, or null when it is closed. */
    public Control findTab(UUID id) {
        CTabFolder tabs = getFolder();
        if (tabs != null && !tabs.isDisposed()) {
            for (CTabItem item : tabs.getItems()) {
                // A tab that was never listed has no entry and cannot match; a null id throws
                // NullPointerException.
                if (id.equals(ids.get(item.getControl()))) {
                    return item.getControl();
                }
            }
        }
        return null;
    }

    private McpTarget toTarget(Control tab, String title) {
        // A collection tab on database "shop" and collection "orders" gets the scope "shop.orders"
        // and the database "shop".
        if (tab instanceof CollectionTab collection) {
            // A collection tab takes its read-only flag from the tab; aggregation and IntelliShell
            // tabs are never read-only and SQL tabs always are.
            return target(tab, title, TabKind.COLLECTION_VIEWER, collection.isReadOnlyByDefault(), collection.getConnection(),
                    collection.getDatabaseName() + "." + collection.getCollectionName(), collection.getDatabaseName());
        }
        if (tab instanceof AggregationEditor editor) {
            return target(tab, title, TabKind.AGGREGATION, false, editor.getConnection(),
                    editor.getDatabaseName() + "." + editor.getCollectionName(), editor.getDatabaseName());
        }
        if (tab instanceof IntelliShellPanel shell) {
            // IntelliShell and SQL tabs have no collection, so their scope is the database name.
            return target(tab, title, TabKind.INTELLISHELL, false, shell.getConnection(), shell.getDatabaseName(),
                    shell.getDatabaseName());
        }
        if (tab instanceof SqlTabPanel sql) {
            return target(tab, title, TabKind.SQL, true, sql.getConnection(), sql.getDatabaseName(), sql.getDatabaseName());
        }
        return null;
    }

    private McpTarget target(Control tab, String title, TabKind kind, boolean readOnly, Connection connection,
            String scope, String database) {
        // Gives the tab a new random id the first time only, keyed by its control.
        UUID id = ids.computeIfAbsent(tab, t -> UUID.randomUUID());
        // A tab without a connection gets null for both the connection id and the URI.
        return new McpTarget(id, title, kind, readOnly, connection == null ? null : connection.getId().toString(), scope,
                database, connection == null ? null : connection.getUri());
    }
}
