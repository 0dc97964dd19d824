/*
 * Mutable host and port of a proxy, with setters for the settings form; host starts empty and port
 * at zero until set.
 */
package t3.utils.connman.params;

/**
 * The host and port of a connection's proxy, as edited in the proxy settings.
 */
public class ConnectionProxyConfig {

    private String host = "";
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
