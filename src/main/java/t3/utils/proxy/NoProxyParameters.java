/*
 * Parameters of type NONE; toProxy always returns Proxy.NO_PROXY, so connections go direct.
 */
package t3.utils.proxy;

import java.net.Proxy;

public class NoProxyParameters extends ConnectionProxyParameters {

    public NoProxyParameters() {
        super(ProxyType.NONE, ProxyProtocol.NONE, "", 0);
    }

    @Override
    public Proxy toProxy() {
        return Proxy.NO_PROXY;
    }
}
