/*
 * Adds a connection-level proxy choice (default, none or custom) on top of the plain protocol,
 * host and port parameters. The create factory picks a subclass by type, and only CUSTOM keeps the
 * given protocol, address and port; the other two store placeholders and supply their own Proxy.
 */
package t3.utils.proxy;

import java.util.Objects;

public abstract class ConnectionProxyParameters extends ProxyParameters {

    private final ProxyType type;

    /**
     * DEFAULT falls to the default branch, so protocol, address and port are dropped for it as for
     * NONE. A null type throws NullPointerException in the switch.
     */
    public static ConnectionProxyParameters create(ProxyType type, ProxyProtocol protocol, String address, int port) {
        switch (type) {
            case CUSTOM:
                return new CustomProxyParameters(protocol, address, port);
            case NONE:
                return new NoProxyParameters();
            default:
                return new DefaultProxyParameters();
        }
    }

    ConnectionProxyParameters(ProxyType type, ProxyProtocol protocol, String address, int port) {
        super(protocol, address, port);
        this.type = type;
    }

    public ProxyType getProxyType() {
        return type;
    }

    @Override
    public String toString() {
        return "ConnectionProxyParameters{" +
                "type='" + type + '\'' +
                ", proxy=" + super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This instanceof check is followed by super.equals, which compares getClass(), so
        // instances of different subclasses never compare equal.
        if (!(o instanceof ConnectionProxyParameters)) return false;
        if (!super.equals(o)) return false;
        final ConnectionProxyParameters that = (ConnectionProxyParameters) o;
        return Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), type);
    }
}
