/*
 * Adds a URL to a ProxySource. newInstance and copy make sure copies are of this subclass and
 * carry the URL.
 */
package t3.veltavio.b;

import t3.utils.connman.ProxySource;

/**
 * A saved SQL connection: its JDBC URL besides the name, user and proxy every saved resource has.
 */
public class SqlConnectionInfo extends ProxySource {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected ProxySource newInstance() {
        return new SqlConnectionInfo();
    }

    @Override
    public ProxySource copy() {
        SqlConnectionInfo copy = (SqlConnectionInfo) super.copy();
        // The superclass cannot reach this private field, so the URL is set here. The cast relies
        // on newInstance giving this class.
        copy.url = url;
        return copy;
    }
}
