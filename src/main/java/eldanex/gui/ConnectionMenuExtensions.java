/*
 * Collects context-menu contributions from other modules through one shared ServiceLoader. The
 * connection tree's menu code calls addItems() with the menu, the selection and its connections,
 * and each Extension found by the loader adds its items in turn.
 */
package eldanex.gui;

import java.util.ServiceLoader;
import java.util.Set;

import org.eclipse.swt.widgets.Menu;

import t3.utils.connman.Connection;

/**
 * Items that other modules add to the connection tree's context menu. Each module provides an
 * {@link Extension} through the Java service loader.
 */
public final class ConnectionMenuExtensions {

    private static final ConnectionMenuExtensions INSTANCE = new ConnectionMenuExtensions();

    /**
     * The loader creates providers lazily on first iteration and caches them, so the same
     * extension instances serve every menu.
     */
    private final ServiceLoader<Extension> extensions = ServiceLoader.load(Extension.class);

    private ConnectionMenuExtensions() {
    }

    public static ConnectionMenuExtensions getInstance() {
        return INSTANCE;
    }

    /**
     * Lets every extension add its items to the menu, in the order the service loader finds them.
     *
     * @param connections The distinct connections behind the selection.
     * @param selection   The selected tree nodes.
     */
    public void addItems(Menu menu, Set<Connection> connections, Object[] selection) {
        // An extension that throws stops the extensions after it from adding items.
        for (Extension extension : extensions) {
            extension.addItems(menu, connections, selection);
        }
    }

    /** A module's items for the connection tree's context menu. */
    public interface Extension {

        void addItems(Menu menu, Set<Connection> connections, Object[] selection);
    }
}
