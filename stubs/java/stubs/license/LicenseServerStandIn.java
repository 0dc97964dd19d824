package stubs.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the licence (account) server, for trying the program and for its tests: an HTTP
 * server on a loopback port that REFUSES every request (activation, token fetch, anything else)
 * with 403 and a plain-text reason. It grants no licence and hands out no token. The port comes
 * from the system property "license.standin.port" (default 8470, the program's default licence
 * server address; 0 picks a free one).
 *
 * Start it with: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.license.LicenseServerStandIn -Dexec.classpathScope=test
 */
public final class LicenseServerStandIn implements AutoCloseable {

    /** The reason given with every refusal. */
    public static final String REFUSAL = "This licence server stand-in grants no licences";

    private final HttpServer server;

    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LicenseServerStandIn::refuse);
        server.start();
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The address to give the program in the system property "eldanex.license.server". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        LicenseServerStandIn standIn = new LicenseServerStandIn(Integer.getInteger("license.standin.port", 8470));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("Licence server stand-in (refuses everything) listening on " + standIn.getUrl());
        Thread.currentThread().join();
    }
}
