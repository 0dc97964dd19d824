package app.sharing.model;

import t3.utils.connman.ProxySource;
import t3.utils.gui.icons.ButtonKind;

/**
 * A saved resource as the menus and the sharing code see it: its label, its icon and the resource
 * itself.
 */
public class Ownership {

    private final ProxySource proxy;

    public Ownership(ProxySource proxy) {
        this.proxy = proxy;
    }

    public ProxySource getProxy() {
        return proxy;
    }

    public String getLabel() {
        return proxy.getName();
    }

    public ButtonKind getIcon() {
        return proxy.isFolder() ? ButtonKind.LocalFolder : ButtonKind.FolderConnections;
    }
}
