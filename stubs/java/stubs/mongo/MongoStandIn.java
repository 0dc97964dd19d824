package stubs.mongo;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;

/**
 * STAND-IN for a MongoDB server, for trying the program and for its tests: serves
 * mongo-java-server with its in-memory backend on a loopback port, plus the user and role commands
 * of {@link SecurityMemoryBackend}. The data lives only as long as the process. The port comes from
 * the system property "mongo.standin.port" (default 27017; 0 picks a free one).
 *
 * Start it with: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.mongo.MongoStandIn -Dexec.classpathScope=test
 */
public final class MongoStandIn implements AutoCloseable {

    private final MongoServer server = new MongoServer(new SecurityMemoryBackend());
    private final InetSocketAddress address;

    public MongoStandIn(int port) {
        server.bind("127.0.0.1", port);
        address = server.getLocalAddress();
    }

    /** The URI a client connects to. */
    public String getUri() {
        return "mongodb://127.0.0.1:" + address.getPort();
    }

    public int getPort() {
        return address.getPort();
    }

    @Override
    public void close() {
        server.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        MongoStandIn standIn = new MongoStandIn(Integer.getInteger("mongo.standin.port", 27017));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("MongoDB stand-in listening on " + standIn.getUri());
        Thread.currentThread().join();
    }
}
