/*
 * The base of the connection manager's saved resources, holding the id, parent, name, credentials
 * and proxy settings. Identity is class plus id: equals and hashCode use only these, so registry
 * and manager lookups match a changed object with the same id, while copy makes a new id. The
 * password and the share option are transient, so Gson leaves them out. setPassword keeps the save
 * flag off for a null password.
 */
package t3.utils.connman;

import java.net.Proxy;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.sharing.model.Ownership;
import t3.sharing.dialogs.credentials.CopyOption;

import t3.utils.proxy.ConnectionProxyParameters;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;
import java.time.Instant;
import t3.sharing.explorer.SymbolDisplayPart;
import t3.sharing.repository.ResourceRepository;
import t3.utils.format.TimeFormat;

/**
 * A saved resource of the connection manager: a connection or a folder of them, with its name, its
 * place, the user name and password it keeps, and the proxy its sockets go through.
 */
public abstract class ProxySource {

    /**
     * Each new object gets a random id; loading from a file sets the saved id instead.
     */
    private UUID id = UUID.randomUUID();
    private UUID parentId;
    private String name;
    private String username;
    /** Held in memory only; saved encrypted, and only when {@link #savePassword} is set. */
    private transient char[] password;
    private boolean savePassword;
    /**
     * Until setProxyParameters is called, the proxy is DEFAULT with protocol NONE, and the port is
     * 0.
     */
    private ProxyType proxyType = ProxyType.DEFAULT;
    private ProxyProtocol proxyProtocol = ProxyProtocol.NONE;
    private String proxyHost;
    private int proxyPort;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFolder() {
        return false;
    }

    public boolean isAccessible() {
        return true;
    }

    public String getParentIdText() {
        return parentId == null ? null : parentId.toString();
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password, boolean save) {
        this.password = password;
        // The flag holds only with a non-null password; setPassword(null, true) leaves it off.
        this.savePassword = save && password != null;
    }

    public boolean hasUsername() {
        return StringUtils.isNotEmpty(username);
    }

    public boolean hasPassword() {
        // An empty array counts as no password, so an empty entry at the prompt gets asked for
        // again.
        return password != null && password.length > 0;
    }

    /** Whether the password is kept on this computer between sessions. */
    public boolean hasStoredPassword() {
        // Needs both the save flag and a non-empty password.
        return savePassword && hasPassword();
    }

    public boolean hasSavedCredentials() {
        return hasUsername() && hasStoredPassword();
    }

    /** A resource can be shared once it has a name. */
    public boolean isShareable() {
        return StringUtils.isNotEmpty(name);
    }

    public ConnectionProxyParameters getProxyParameters() {
        // A new parameter object is built from the fields on each call; setProxyParameters copies
        // values back out of it.
        return ConnectionProxyParameters.create(proxyType, proxyProtocol, proxyHost, proxyPort);
    }

    public void setProxyParameters(ConnectionProxyParameters parameters) {
        proxyType = parameters.getProxyType();
        proxyProtocol = parameters.getProtocol();
        proxyHost = parameters.getHost();
        proxyPort = parameters.getPort();
    }

    /** The proxy this resource's sockets go through. */
    public Proxy toProxy() {
        // Goes through getProxyParameters, so the proxy always reflects the current fields.
        return getProxyParameters().toProxy();
    }

    /**
     * A copy with a new id and the same settings; the password goes along only when it is saved.
     */
    public ProxySource copy() {
        // newInstance gives a fresh object, and its random id makes equals treat the copy as a
        // different resource.
        ProxySource copy = newInstance();
        copy.parentId = parentId;
        copy.name = name;
        copy.username = username;
        // A password that is not saved, such as one typed at the prompt, is not copied. A saved
        // one is cloned, so clearing either array leaves the other intact.
        if (savePassword) {
            copy.setPassword(password == null ? null : password.clone(), true);
        }
        copy.proxyType = proxyType;
        copy.proxyProtocol = proxyProtocol;
        copy.proxyHost = proxyHost;
        copy.proxyPort = proxyPort;
        return copy;
    }

    /** An empty resource of the same kind, for {@link #copy()}. */
    protected abstract ProxySource newInstance();

    @Override
    public boolean equals(Object o) {
        // Classes must match exactly, so a folder and a connection with the same id are not equal.
        return o != null && o.getClass() == getClass() && id.equals(((ProxySource) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /** What of the credentials goes along when this resource is shared; not saved. */
    private transient CopyOption copyOption = CopyOption.DO_NOT_COPY;

    public CopyOption getCopyOption() {
        return copyOption;
    }

    public void setCopyOption(CopyOption copyOption) {
        this.copyOption = copyOption;
    }

    /** When the resource with this id last changed, as the explorer read it; null when unknown. */
    public static Instant timestampOf(String resourceId) {
        SymbolDisplayPart part = ResourceRepository.INSTANCE.getResource(resourceId);
        // Null when the repository does not know the id.
        return part == null ? null : part.getDetails().getLastModified();
    }

    public static String formatTime(Instant time) {
        return TimeFormat.format(time);
    }

    /** The resource handle of this connection, as Team Sharing and the explorer know it. */
    public Ownership getOwnership() {
        // A new Ownership is made on every call.
        return new Ownership(this);
    }
}
