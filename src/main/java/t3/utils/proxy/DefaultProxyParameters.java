/*
 * Parameters of type DEFAULT whose placeholder protocol, host and port are ignored, because
 * toProxy defers to the application-wide GlobalProxyProvider.
 */
package t3.utils.proxy;

import java.net.Proxy;

import t3.utils.app.net.GlobalProxyProvider;

public class DefaultProxyParameters extends ConnectionProxyParameters {

    public DefaultProxyParameters() {
        super(ProxyType.DEFAULT, ProxyProtocol.NONE, "", 0);
    }

    @Override
    public Proxy toProxy() {
        return GlobalProxyProvider.getInstance().toProxy();
    }
}
