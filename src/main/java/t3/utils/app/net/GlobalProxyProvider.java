/*
 * Builds the application-wide proxy from three preference entries each time it is asked, so a
 * change in the preferences applies to the next connection, with no cached value to reset.
 */
package t3.utils.app.net;

import java.net.Proxy;

import org.apache.commons.lang3.math.NumberUtils;

import t3.utils.prefs.Preferences;
import t3.utils.proxy.ProxyParameters;
import t3.utils.proxy.ProxyProtocol;

/**
 * The application-wide proxy, kept in the preferences under the keys below. Connections whose proxy
 * type is DEFAULT go through it.
 */
public final class GlobalProxyProvider {

    /** Preference keys: the protocol ("http", "socks" or "" for none), the host and the port. */
    private enum Key {
        GlobalProxyProtocol,
        GlobalProxyHost,
        GlobalProxyPort
    }

    /**
     * An eager singleton; the private constructor keeps it the only instance.
     */
    private static final GlobalProxyProvider INSTANCE = new GlobalProxyProvider();

    private GlobalProxyProvider() {
    }

    public static GlobalProxyProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The proxy as currently set in the preferences, read on every call; no protocol set gives a
     * direct connection.
     */
    public Proxy toProxy() {
        Preferences preferences = Preferences.getInstance();
        ProxyProtocol protocol = ProxyProtocol.fromString(preferences.get(Key.GlobalProxyProtocol));
        String host = preferences.get(Key.GlobalProxyHost);
        // The port is trimmed before parsing, and NumberUtils.toInt gives 0 for text that is empty
        // or not a number: " 8080 " gives 8080, and "abc" gives 0.
        int port = NumberUtils.toInt(preferences.get(Key.GlobalProxyPort).trim());
        return new ProxyParameters(protocol, host, port).toProxy();
    }
}
