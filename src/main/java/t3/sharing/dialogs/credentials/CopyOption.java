package t3.sharing.dialogs.credentials;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ProxySource;

/**
 * What of a connection's credentials goes along when it is shared or pasted into a shared folder.
 * NONE stands for no node; COPY_USERNAME_IF_APPLICABLE is a folder's choice that its connections
 * take as COPY_USERNAME.
 */
public enum CopyOption {
    NONE(""),
    DO_NOT_COPY("Do not copy user names or passwords"),
    COPY_USERNAME("Copy user names only"),
    COPY_USERNAME_IF_APPLICABLE("Copy user names where there are any"),
    COPY_USERNAME_AND_PASSWORD("Copy user names and passwords");

    private final String connectionDisplayString;

    CopyOption(String connectionDisplayString) {
        this.connectionDisplayString = connectionDisplayString;
    }

    /** The option's text as a radio button or a chooser offers it. */
    public String getConnectionDisplayString() {
        return connectionDisplayString;
    }

    /** Records this option on the connection, for the copy that sharing makes of it. */
    public void apply(ProxySource connection) {
        connection.setCopyOption(this);
    }

    /** The connection's URI as it is shared with this option: with the credentials it copies. */
    public String sharedUri(ConnectionInfo connection) {
        if (this == DO_NOT_COPY || this == NONE || !connection.hasUsername()) {
            return connection.getUri();
        }
        if (this != COPY_USERNAME_AND_PASSWORD || !connection.hasPassword()) {
            return connection.getUriWithUsername();
        }
        String uri = connection.getUri();
        int start = uri.indexOf("://") + 3;
        return uri.substring(0, start) + URLEncoder.encode(connection.getUsername(), StandardCharsets.UTF_8) + ":"
                + URLEncoder.encode(new String(connection.getPassword()), StandardCharsets.UTF_8) + "@" + uri.substring(start);
    }
}
