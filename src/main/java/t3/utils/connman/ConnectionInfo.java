/*
 * Models a saved MongoDB connection on top of ProxySource. setUri parses the text with the
 * driver's ConnectionString, moves any user name and password into the inherited credentials, and
 * keeps the URI without them. getUriWithUsername and getAuthMethod rebuild a URI with the user
 * name, for display and to read the mechanism. The TLS and SSH settings are each set as a group,
 * with blank text trimmed to null, and copy extends the base copy with these fields.
 */
package t3.utils.connman;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import com.mongodb.ConnectionString;

import t3.utils.shell.ShellSettings;
import t3.utils.keys.Shortcut;

/**
 * A saved MongoDB connection: its URI (kept without the password), whether it is read-only, and its
 * TLS and SSH tunnel settings. The user name and password are held by {@link ProxySource}.
 */
public class ConnectionInfo extends ProxySource {

    /** The authMechanism option of a URI. */
    private static final Pattern AUTH_MECHANISM = Pattern.compile("[?&;]authMechanism=([^&;]*)", Pattern.CASE_INSENSITIVE);
    /** The start of a URI whose user name has no password after it. */
    private static final Pattern USER_WITHOUT_PASSWORD = Pattern.compile("^[^/]*//[^:/?@]+@");

    private String uri;
    private boolean readOnly;
    private String tlsCaFile;
    private String tlsClientCertFile;
    private boolean tlsAllowInvalid;
    private String sshHost;
    /**
     * Stays 22 until setSsh gives another port.
     */
    private int sshPort = 22;
    private String sshUser;
    /**
     * Gson skips transient fields, so this password is never written into the JSON as text;
     * ConnectionRegistry saves it encrypted, in a separate map.
     */
    private transient char[] sshPassword;
    private String sshKeyFile;
    private ShellSettings shellSettings;

    public UUID getConnectionId() {
        return getId();
    }

    public UUID getUuid() {
        return getId();
    }

    public String getUri() {
        return uri;
    }

    /**
     * Takes a MongoDB URI. A user name and password written in it move to this connection's
     * credentials, so the URI that is kept holds no secret; a user name may come without its
     * password, which is then given apart.
     *
     * @throws IllegalArgumentException when the text is not a MongoDB URI
     */
    public void setUri(String text) {
        ConnectionString parsed = new ConnectionString(withEmptyPassword(text.trim()));
        String stripped = text.trim();
        // This is set even to null, so a URI without a user clears the user name of the previous
        // URI.
        setUsername(parsed.getUsername());
        if (parsed.getUsername() != null) {
            // An empty password, such as the inserted one, is not stored, and the password the
            // connection already holds is left as it is.
            if (ArrayUtils.isNotEmpty(parsed.getPassword())) {
                setPassword(parsed.getPassword(), true);
            }
            int at = stripped.indexOf('@');
            stripped = stripped.substring(0, stripped.indexOf("://") + 3) + stripped.substring(at + 1);
        }
        this.uri = stripped;
        // An unnamed connection is named after its hosts joined by commas, such as "h1,h2".
        if (StringUtils.isEmpty(getName())) {
            setName(String.join(",", parsed.getHosts()));
        }
    }

    /**
     * The URI with an empty password after a user name that has none, where its mechanism takes a
     * password: the driver refuses to read the URI without one, which is kept apart (typed in the
     * form, saved encrypted or asked for on connecting). GSSAPI, X.509 and OIDC take no password.
     */
    private static String withEmptyPassword(String uri) {
        Matcher mechanism = AUTH_MECHANISM.matcher(uri);
        // For these mechanisms, no password is inserted.
        if (mechanism.find() && List.of("GSSAPI", "MONGODB-X509", "MONGODB-OIDC").contains(mechanism.group(1))) {
            return uri;
        }
        return USER_WITHOUT_PASSWORD.matcher(uri).find() ? uri.replaceFirst("@", ":@") : uri;
    }

    /** The driver's connection string; it holds no credentials, {@link Connection} adds them. */
    public ConnectionString toConnectionString() {
        // The stored URI is parsed again on every call, so the result always follows the last
        // setUri.
        return new ConnectionString(uri);
    }

    /** The URI with the user name in it, but not the password. */
    public String getUriWithUsername() {
        if (!hasUsername()) {
            return uri;
        }
        int start = uri.indexOf("://") + 3;
        return uri.substring(0, start) + URLEncoder.encode(getUsername(), StandardCharsets.UTF_8) + "@" + uri.substring(start);
    }

    public String getDisplayName() {
        // Falls back to the URI when the name is null or empty.
        return StringUtils.defaultIfEmpty(getName(), uri);
    }

    public String getDescription() {
        return getUriWithUsername();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Connections of the program itself; a user's saved connection never is one. */
    public boolean isSystem() {
        return false;
    }

    /** Writes are locked on read-only connections. */
    public boolean isWriteLocked() {
        // Reads the same flag as isReadOnly, so a read-only connection is always write-locked.
        return readOnly;
    }

    public boolean isTlsEnabled() {
        ConnectionString cs = toConnectionString();
        // getSslEnabled is null when the URI sets no TLS option, and Boolean.TRUE.equals treats
        // that as off. A mongodb+srv URI counts as TLS either way.
        return Boolean.TRUE.equals(cs.getSslEnabled()) || cs.isSrvProtocol();
    }

    public String getTlsCaFile() {
        return tlsCaFile;
    }

    public String getTlsClientCertFile() {
        return tlsClientCertFile;
    }

    public boolean isTlsAllowInvalid() {
        return tlsAllowInvalid;
    }

    public void setTls(String caFile, String clientCertFile, boolean allowInvalid) {
        // Blank paths become null, so callers can test for null alone.
        this.tlsCaFile = StringUtils.trimToNull(caFile);
        this.tlsClientCertFile = StringUtils.trimToNull(clientCertFile);
        this.tlsAllowInvalid = allowInvalid;
    }

    public boolean hasSshTunnel() {
        // Only a non-empty host makes a tunnel; setSsh has already trimmed a blank host to null.
        return StringUtils.isNotEmpty(sshHost);
    }

    public String getSshHost() {
        return sshHost;
    }

    public int getSshPort() {
        return sshPort;
    }

    public String getSshUser() {
        return sshUser;
    }

    public char[] getSshPassword() {
        return sshPassword;
    }

    public String getSshKeyFile() {
        return sshKeyFile;
    }

    public void setSsh(String host, int port, String user, char[] password, String keyFile) {
        this.sshHost = StringUtils.trimToNull(host);
        this.sshPort = port;
        this.sshUser = StringUtils.trimToNull(user);
        // The array is kept as given, not copied.
        this.sshPassword = password;
        this.sshKeyFile = StringUtils.trimToNull(keyFile);
    }

    /** The shell IntelliShell runs for this connection; null for the one of the preferences. */
    public ShellSettings getShellSettings() {
        return shellSettings;
    }

    public void setShellSettings(ShellSettings shellSettings) {
        this.shellSettings = shellSettings;
    }

    /** How the connection signs in, as its URI's authMechanism tells. */
    public AuthMethod getAuthMethod() {
        // The user name is put back and a missing password filled with an empty one, so the driver
        // can parse the URI. The credential it builds therefore holds the user and the options,
        // never the real password.
        return AuthMethod.of(new ConnectionString(withEmptyPassword(getUriWithUsername())).getCredential());
    }

    @Override
    protected ProxySource newInstance() {
        return new ConnectionInfo();
    }

    @Override
    public ProxySource copy() {
        // The base copy already has a new random id and the base fields.
        ConnectionInfo copy = (ConnectionInfo) super.copy();
        copy.uri = uri;
        copy.readOnly = readOnly;
        copy.setTls(tlsCaFile, tlsClientCertFile, tlsAllowInvalid);
        // Goes through setSsh, which trims again and passes on the same SSH password array.
        copy.setSsh(sshHost, sshPort, sshUser, sshPassword, sshKeyFile);
        // The ShellSettings reference is shared with the original.
        copy.shellSettings = shellSettings;
        return copy;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /** The key combinations that open the saved connection with this id, or null. */
    public static Shortcut findShortcut(String resourceId) {
        return Shortcut.forResource(resourceId);
    }
}
