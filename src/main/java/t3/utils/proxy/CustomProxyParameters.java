/*
 * Proxy parameters of type CUSTOM; the inherited toProxy builds the proxy from protocol, address
 * and port.
 */
package t3.utils.proxy;

public class CustomProxyParameters extends ConnectionProxyParameters {

    public CustomProxyParameters(ProxyProtocol protocol, String address, int port) {
        super(ProxyType.CUSTOM, protocol, address, port);
    }
}
