package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import stubs.mongo.MongoStandIn;

/** Saved connections and their secrets go to ~/.eldanex, so user.home points at a temporary folder. */
class ConnectionTest {

    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void connectionToTheStandInListsItsDatabases() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = ConnectionManager.getInstance().connect(info);
            try {
                connection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "pen"));
                assertTrue(connection.getDatabaseNames().contains("shop"));
                assertTrue(connection.isAtLeast(t3.utils.connman.version.ServerVersion.of(3, 0)));
                assertFalse(connection.isSharded());
                assertEquals(info, ConnectionRegistry.getInstance().getAll().get(0));
            } finally {
                ConnectionManager.getInstance().disconnect(connection);
            }
            assertFalse(connection.isConnected());
        }
    }

    @Test
    void userAndPasswordFromTheFormOrTheUriSignIn() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            createUser(standIn, "ana", "secret1");
            String host = standIn.getUri().substring("mongodb://".length());
            // the connection manager's form: the user in the URI, the password in its own field
            ConnectionInfo form = new ConnectionInfo();
            form.setUri("mongodb://ana@" + host);
            form.setPassword("secret1".toCharArray(), false);
            Connection connection = new Connection(form);
            connection.connect();
            assertTrue(connection.getDatabaseNames().contains("shop"));
            connection.close();

            ConnectionInfo inUri = new ConnectionInfo();
            inUri.setUri("mongodb://ana:secret1@" + host);
            connection = new Connection(inUri);
            connection.connect();
            assertTrue(connection.getDatabaseNames().contains("shop"));
            connection.close();

            form.setPassword("wrong".toCharArray(), false);
            assertThrows(ConnectionException.class, () -> new Connection(form).connect());
        }
    }

    @Test
    void savedPasswordConnectsAgainAfterTheSavedConnectionsAreReloaded() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            createUser(standIn, "ana", "secret1");
            Path file = home.resolve("restart.json");
            ConnectionInfo info = new ConnectionInfo();
            info.setUri("mongodb://ana@" + standIn.getUri().substring("mongodb://".length()));
            info.setPassword("secret1".toCharArray(), true);
            new ConnectionRegistry(file).save(info);

            Connection connection = new Connection(new ConnectionRegistry(file).get(info.getId()));
            connection.connect();
            assertTrue(connection.getDatabaseNames().contains("shop"));
            connection.close();
        }
    }

    @Test
    void aUserWithoutPasswordIsTakenForEachMechanism() {
        ConnectionInfo info = new ConnectionInfo();
        info.setUri("mongodb://ana@db.example:27017/?authMechanism=SCRAM-SHA-256");
        assertEquals(AuthMethod.SCRAM, info.getAuthMethod());
        info.setUri("mongodb://ana%40EXAMPLE.COM@db.example:27017/?authMechanism=GSSAPI");
        assertEquals(AuthMethod.KERBEROS, info.getAuthMethod());
    }

    /** Adds the user to the stand-in's admin database, with a collection to list. */
    private static void createUser(MongoStandIn standIn, String user, String password) throws Exception {
        ConnectionInfo admin = new ConnectionInfo();
        admin.setUri(standIn.getUri());
        Connection connection = new Connection(admin);
        connection.connect();
        connection.getDatabase("admin").runCommand(new Document("createUser", user).append("pwd", password)
                .append("roles", List.of("root")));
        connection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "pen"));
        connection.close();
    }

    @Test
    void aClosedPortEndsInTheProgramsErrorNotAHang() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConnectionInfo info = new ConnectionInfo();
        info.setUri("mongodb://127.0.0.1:" + port);
        ConnectionException e = assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> assertThrows(ConnectionException.class, () -> new Connection(info).connect()));
        assertTrue(e.getMessage().startsWith("Could not connect to 127.0.0.1:" + port));
    }

    @Test
    void savedPasswordIsEncryptedOnDiskAndReadBack() throws Exception {
        Path file = home.resolve("saved.json");
        ConnectionInfo info = new ConnectionInfo();
        info.setUri("mongodb://alice:s3cret@db.example:27017/?authSource=admin");
        new ConnectionRegistry(file).save(info);

        String text = Files.readString(file);
        assertFalse(text.contains("s3cret"));
        ConnectionInfo read = new ConnectionRegistry(file).get(info.getId());
        assertEquals("alice", read.getUsername());
        assertEquals("s3cret", new String(read.getPassword()));
        assertEquals("mongodb://db.example:27017/?authSource=admin", read.getUri());

        // a password saved with another computer's key does not decrypt here; the other connections still load
        ConnectionInfo other = new ConnectionInfo();
        other.setUri("mongodb://bob:pa55@db2.example:27017");
        new ConnectionRegistry(file).save(other);
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        saved.getAsJsonObject("passwords").addProperty(other.getId().toString(),
                Base64.getEncoder().encodeToString(new byte[48]));
        Files.writeString(file, saved.toString());
        ConnectionRegistry reloaded = new ConnectionRegistry(file);
        assertEquals(2, reloaded.getAll().size());
        assertEquals("s3cret", new String(reloaded.get(info.getId()).getPassword()));
    }

    @Test
    void tlsSettingsReachTheDriver() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(now.getTime() - 60_000), new Date(now.getTime() + 3_600_000), name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(certificate);
        }
        Path caFile = home.resolve("ca.pem");
        Files.writeString(caFile, pem.toString(), StandardCharsets.US_ASCII);

        MongoServer server = new MongoServer(new MemoryBackend());
        server.enableSsl(keys.getPrivate(), null, certificate);
        server.bind("127.0.0.1", 0);
        try {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri("mongodb://localhost:" + server.getLocalAddress().getPort() + "/?tls=true");
            info.setTls(caFile.toString(), null, false);
            Connection connection = new Connection(info);
            connection.connect();
            connection.getDatabase("secure").getCollection("c").insertOne(new Document("a", 1));
            assertTrue(connection.getDatabaseNames().contains("secure"));
            connection.close();

            info.setTls(null, null, false);
            assertThrows(ConnectionException.class, () -> new Connection(info).connect());
        } finally {
            server.shutdownNow();
        }
    }
}
