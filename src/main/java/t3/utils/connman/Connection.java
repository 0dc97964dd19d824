/*
 * Holds one server session built from saved settings: connect fills the client and the version and
 * topology fields, and close empties them again, so a closed connection can be reopened. Until
 * connect succeeds, the version is 0.0, both topology flags are false and the member list is
 * empty, and every method that goes through getClient needs a live client. connect, close,
 * isConnected, getClient and getCache lock on the connection, so a close cannot run halfway
 * through a connect.
 */
package t3.utils.connman;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Parameters;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import t3.common.oidc.OidcSignInCallback;
import t3.utils.NamedThread;
import t3.utils.connman.capability.ConnectionCapability;
import t3.utils.connman.config.ConnectionConfig;
import t3.utils.connman.config.ConnectionProxyConfig;
import t3.utils.connman.version.ServerVersion;
import t3.utils.prefs.Preferences;
import t3.utils.proxy.ProxyBoundSocketFactory;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;
import t3.utils.ssl.CertificateLoadException;
import t3.utils.ssl.SslFactoryBuilder;

/**
 * A live connection to a MongoDB server, made from a saved {@link ConnectionInfo}: its driver client,
 * the server's version and topology, and the SSH tunnel it goes through when one is set.
 */
public class Connection {

    /** How long a connection waits for a server before it reports the server unreachable. */
    private static final int SERVER_SELECTION_TIMEOUT_SECONDS = 10;

    private final ConnectionInfo info;
    /**
     * Null until connect succeeds and again after close; isConnected only tests it.
     */
    private MongoClient client;
    /**
     * Set only while an SSH tunnel is open.
     */
    private SSHClient ssh;
    /**
     * The loopback socket the tunnel forwards from, kept so that close can release it.
     */
    private ServerSocket tunnelSocket;
    /**
     * Starts at 0.0, so version checks made before connect see the lowest version.
     */
    private ServerVersion serverVersion = ServerVersion.of(0, 0);
    private boolean replicaSet;
    private boolean sharded;
    /**
     * Member host:port strings from the server's hello. It stays empty for a standalone server or
     * a mongos, and getServerConfigs then uses the URI's hosts.
     */
    private List<String> memberHosts = List.of();
    private final ConnectionServices services = new ConnectionServices(this);

    public Connection(ConnectionInfo info) {
        this.info = info;
    }

    /**
     * Opens the client (through the SSH tunnel and proxy where set) and asks the server for its
     * version and topology, which also proves that it answers.
     */
    public synchronized void connect() throws ConnectionException {
        // A second connect while connected does nothing; after close the client is null, and
        // connect builds a new one.
        if (client != null) {
            return;
        }
        try {
            ConnectionString uri = withCredentials();
            // The URI is applied after the default timeouts, so any timeouts it sets replace the
            // ten seconds.
            MongoClientSettings.Builder settings = MongoClientSettings.builder()
                    .applyToClusterSettings(c -> c.serverSelectionTimeout(SERVER_SELECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS))
                    .applyToSocketSettings(s -> s.connectTimeout(SERVER_SELECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS))
                    .applyConnectionString(uri);
            // OIDC replaces the URI's credential with one that carries the sign-in callback. This
            // comes after applyConnectionString, so it is not overwritten.
            if (info.getAuthMethod() == AuthMethod.OIDC) {
                settings.credential(oidcCredential(uri.getCredential()));
            }
            if (info.isTlsEnabled()) {
                SSLContext context = tlsContext();
                settings.applyToSslSettings(s -> s.enabled(true).context(context)
                        .invalidHostNameAllowed(info.isTlsAllowInvalid()));
            }
            // With a tunnel, the driver sees only the forwarded loopback port, as a single server;
            // the URI's SRV host and replica set name are cleared so that this one address is all
            // the driver uses. The proxy is then used by the SSH client, so the SOCKS branch below
            // applies only without a tunnel.
            if (info.hasSshTunnel()) {
                int localPort = openTunnel();
                settings.applyToClusterSettings(c -> c.hosts(List.of(new ServerAddress("127.0.0.1", localPort)))
                        .mode(ClusterConnectionMode.SINGLE).srvHost(null).requiredReplicaSetName(null));
            } else if (isSocksProxy()) {
                // The driver's own proxy settings take only SOCKS, hence the check; other proxy
                // types reach TLS and SSH sockets through ProxyBoundSocketFactory.
                settings.applyToSocketSettings(s -> s.applyToProxySettings(p -> p
                        .host(info.getProxyParameters().getHost()).port(info.getProxyParameters().getPort())));
            }
            client = MongoClients.create(settings.build());
            // These first commands are what reach the server. If it cannot be reached, they fail
            // after the selection timeout, and the catch below undoes everything.
            Document buildInfo = client.getDatabase("admin").runCommand(new Document("buildInfo", 1));
            Document hello = client.getDatabase("admin").runCommand(new Document("isMaster", 1));
            serverVersion = ServerVersion.parse(buildInfo.getString("version"));
            // Only a replica set member reports setName, and a mongos answers with msg isdbgrid.
            replicaSet = hello.containsKey("setName");
            memberHosts = hello.getList("hosts", String.class, List.of());
            sharded = "isdbgrid".equals(hello.getString("msg"));
            Logger.info("Connected to {} (MongoDB {})", info.getDisplayName(), serverVersion);
        } catch (Exception e) {
            // Closing here drops any client or tunnel made before the failure, so isConnected
            // stays false and a later connect starts clean.
            close();
            throw new ConnectionException("Could not connect to " + info.getDisplayName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * The TLS context of the connection's settings. Its sockets go through the connection's proxy,
     * which the driver alone could not do with TLS.
     */
    private SSLContext tlsContext() throws CertificateLoadException {
        // The provider is added once per JVM; later connects find it and skip this step.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        SslFactoryBuilder builder = SslFactoryBuilder.create().setProtocol("TLS");
        // Trust is chosen in order: accept-invalid wins over a CA file, which wins over the system
        // store. A client key file is added in any case.
        if (info.isTlsAllowInvalid()) {
            builder.acceptAnySelfSigned();
        } else if (info.getTlsCaFile() != null) {
            builder.useFiles(info.getTlsCaFile());
        } else {
            builder.useOsCertificates();
        }
        if (info.getTlsClientCertFile() != null) {
            builder.addKeyFile(info.getTlsClientCertFile());
        }
        // With any proxy, TLS sockets are opened through the proxy, so the handshake runs over it.
        if (info.getProxyParameters().getProxyType() != ProxyType.NONE) {
            builder.setSocketFactory(new ProxyBoundSocketFactory(info));
        }
        SSLSocketFactory factory = builder.build();
        // The driver takes a context, not a socket factory: this one only hands out the factory.
        return new SSLContext(new SSLContextSpi() {
            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return factory;
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return null;
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return null;
            }
        }, null, "TLS") {
        };
    }

    /** The saved URI with the user name and password put in, for the driver. */
    private ConnectionString withCredentials() {
        String uri = info.getUriWithUsername();
        if (info.hasUsername() && info.hasPassword()) {
            String password = URLEncoder.encode(new String(info.getPassword()), StandardCharsets.UTF_8);
            int at = uri.indexOf('@');
            uri = uri.substring(0, at) + ":" + password + uri.substring(at);
        }
        return new ConnectionString(uri);
    }

    /** The URI's MONGODB-OIDC credential, whose callback signs in at the identity provider. */
    MongoCredential oidcCredential(MongoCredential credential) {
        // Returns a credential with the human callback property set; the one passed in is left as
        // it is.
        return credential.withMechanismProperty(MongoCredential.OIDC_HUMAN_CALLBACK_KEY, new OidcSignInCallback(info));
    }

    private boolean isSocksProxy() {
        return info.getProxyParameters().getProxyType() == ProxyType.CUSTOM
                && info.getProxyParameters().getProtocol() == ProxyProtocol.SOCKS;
    }

    /**
     * Signs in to the SSH host (through the connection's proxy) and forwards a free local port to
     * the first host of the URI. Returns the local port.
     */
    private int openTunnel() throws IOException {
        // The client is stored before connecting, so the close in connect's catch releases it if a
        // later step throws.
        ssh = new SSHClient();
        ssh.addHostKeyVerifier(new OpenSSHKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts")) {
            @Override
            protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
                // a host not in known_hosts (or no known_hosts at all) is taken; a known host's other key is refused
                return true;
            }
        });
        if (info.getProxyParameters().getProxyType() != ProxyType.NONE) {
            ssh.setSocketFactory(new ProxyBoundSocketFactory(info));
        }
        ssh.connect(info.getSshHost(), info.getSshPort());
        // A key file, when set, is used instead of the password.
        if (info.getSshKeyFile() != null) {
            ssh.authPublickey(info.getSshUser(), info.getSshKeyFile());
        } else {
            ssh.authPassword(info.getSshUser(), info.getSshPassword());
        }
        // The tunnel leads to the first host of the URI, e.g. db1:27018; ServerAddress supplies
        // 27017 when no port is given.
        ServerAddress target = new ServerAddress(info.toConnectionString().getHosts().get(0));
        ServerSocket local = new ServerSocket();
        // Stored before binding, so close releases it even if binding or forwarding fails;
        // reuse-address must be set before bind to take effect.
        tunnelSocket = local;
        local.setReuseAddress(true);
        // Port 0 lets the system pick a free port, bound on loopback only.
        local.bind(new InetSocketAddress("127.0.0.1", 0));
        LocalPortForwarder forwarder = ssh.newLocalPortForwarder(
                new Parameters("127.0.0.1", local.getLocalPort(), target.getHost(), target.getPort()), local);
        // listen blocks, accepting local connections, until the socket or the session is closed;
        // the IOException that ends it is logged at debug. As a daemon, the thread never keeps the
        // JVM alive.
        Thread thread = new NamedThread(() -> {
            try {
                forwarder.listen();
            } catch (IOException e) {
                Logger.debug(e, "SSH tunnel of {} closed", info.getDisplayName());
            }
        }, "ssh-tunnel-" + info.getDisplayName());
        thread.setDaemon(true);
        thread.start();
        // The socket is already bound, so the driver's connections wait in its backlog until the
        // thread accepts them.
        return local.getLocalPort();
    }

    public ConnectionInfo getInfo() {
        return info;
    }

    public ConnectionInfo getConnectionInfo() {
        return info;
    }

    /** The saved settings this connection was made from. */
    public ConnectionInfo getConfig() {
        return info;
    }

    /** A key that is the same for every connection made from the same saved settings. */
    public UUID getKey() {
        // The saved settings' id, which getId and getUuid also return.
        return info.getConnectionId();
    }

    public ConnectionServices getServices() {
        return services;
    }

    /**
     * The servers behind this connection, one a host: the replica set's members when the server
     * reported them, else the hosts of the URI.
     */
    public List<ConnectionConfig> getServerConfigs() {
        // A three-member replica set gives three ConnectionProxyConfig entries, and a one-host URI
        // gives a single ConnectionConfig. Through a tunnel, the URI hosts are the remote ones,
        // not the forwarded port.
        List<String> hosts = memberHosts.isEmpty() ? info.toConnectionString().getHosts() : memberHosts;
        // each server of a multi-server connection can be reached on its own
        return hosts.stream().map(host -> hosts.size() > 1 ? new ConnectionProxyConfig(new ServerAddress(host))
                : new ConnectionConfig(new ServerAddress(host))).toList();
    }

    /** Whether the driver talks to one server or to a cluster of them. */
    public ClusterConnectionMode getClusterConnectionMode() {
        // Needs a connected client, since getClient is null otherwise.
        return getClient().getClusterDescription().getConnectionMode();
    }

    public UUID getId() {
        return info.getConnectionId();
    }

    public UUID getUuid() {
        return info.getConnectionId();
    }

    public String getUri() {
        return info.getUri();
    }

    public synchronized boolean isConnected() {
        return client != null;
    }

    public synchronized MongoClient getClient() {
        return client;
    }

    public MongoDatabase getDatabase(String name) {
        return getClient().getDatabase(name);
    }

    /**
     * The definition of the view of that name in the database, or null when the name is no view.
     */
    public ViewDefinition findIndex(String database, String name) {
        // listCollections is filtered by this name and by type view, so a collection or a missing
        // name gives no document.
        Document view = getDatabase(database).listCollections()
                .filter(new Document("name", name).append("type", "view")).first();
        if (view == null) {
            return null;
        }
        // A view without a pipeline gets an empty one.
        Document options = view.get("options", new Document());
        return new ViewDefinition(name, options.getString("viewOn"), options.getList("pipeline", Document.class, List.of()));
    }

    public List<String> getDatabaseNames() {
        return getClient().listDatabaseNames().into(new ArrayList<>());
    }

    /** Reads the statistics of this connection's collections. */
    public CollectionStatsReader getStatistics() {
        // A new reader on each call, reading through whatever client the connection has when it
        // runs.
        return new CollectionStatsReader(this);
    }

    /** The settings this connection's views use; no connection keeps its own, so they are the preferences. */
    public Preferences getSettings() {
        return Preferences.instance();
    }

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    public boolean isAtLeast(ServerVersion version) {
        return serverVersion.isAtLeast(version);
    }

    public boolean isServerVersionAtLeast(ServerVersion version) {
        return isAtLeast(version);
    }

    public boolean supports(ConnectionCapability capability) {
        return isAtLeast(capability.getMinimumVersion());
    }

    public boolean isReplicaSet() {
        return replicaSet;
    }

    public boolean isSharded() {
        return sharded;
    }

    public boolean isReadOnly() {
        return info.isReadOnly();
    }

    /**
     * Whether the program handles every part of this connection. A replica set reached through an
     * SSH tunnel is not fully handled: {@link #connect()} talks directly to the first host of its
     * URI only, without failover or read preference.
     */
    public boolean isFullySupported() {
        // For example, a tunnelled connection whose server reported a setName is not fully
        // supported.
        return !(info.hasSshTunnel() && replicaSet);
    }

    /** Closes the client and the SSH tunnel. */
    public synchronized void close() {
        // The client goes first, so its sockets close before the tunnel under them. Each field is
        // nulled, so close can run again and connect can reopen.
        if (client != null) {
            client.close();
            client = null;
        }
        if (ssh != null) {
            // Failures while closing are only logged, so the later steps still run.
            try {
                ssh.close();
            } catch (IOException e) {
                Logger.debug(e, "Closing the SSH tunnel of {}", info.getDisplayName());
            }
            ssh = null;
        }
        if (tunnelSocket != null) {
            try {
                // Closing the listening socket also ends the forwarding thread's listen.
                tunnelSocket.close();
            } catch (IOException e) {
                Logger.debug(e, "Closing the SSH tunnel socket of {}", info.getDisplayName());
            }
            tunnelSocket = null;
        }
    }

    @Override
    public String toString() {
        return info.getDisplayName();
    }

    /** The views of the database. */
    public List<ConnectionEntry> getViews(String database) {
        List<ConnectionEntry> views = new ArrayList<>();
        getDatabase(database).listCollections().filter(new Document("type", "view"))
                .forEach(view -> views.add(new ConnectionEntry(view.getString("name"))));
        return views;
    }

    /** The statistics of this connection's databases and collections, kept as they are read. */
    public synchronized ConnectionCache getCache() {
        // Made on first use and kept for the life of this object, across close and a new connect.
        if (cache == null) {
            cache = new ConnectionCache(this);
        }
        return cache;
    }

    /**
     * Null until getCache first runs.
     */
    private ConnectionCache cache;
}
