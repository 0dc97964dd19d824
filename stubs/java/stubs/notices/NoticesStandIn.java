/*
 * Answers every path and method from one context, and reads the notices file anew on each
 * /notifications request, so edits to it show at once.
 */
package stubs.notices;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the notices (push notifications) service, for trying the program and for its
 * tests: an HTTP server on a loopback port whose GET /notifications answers {"data": [...]} with
 * the JSON array of notices read, at each request, from a file; any other path is 404. The port
 * comes from the system property "notices.standin.port" (default 8471, the program's default
 * notices address; 0 picks a free one), the file from "notices.standin.file" (default
 * notices.json in the working folder). A notice is an object with "id" (a UUID), "title",
 * "message" and, optionally, "editions", "uriPrefix" and "featureFlagsOnly".
 *
 * Start it with: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.notices.NoticesStandIn -Dexec.classpathScope=test -Dnotices.standin.file=notices.json
 */
public final class NoticesStandIn implements AutoCloseable {

    private final HttpServer server;
    private final Path file;

    public NoticesStandIn(int port, Path file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        boolean notices = "/notifications".equals(exchange.getRequestURI().getPath());
        byte[] body = (notices ? "{\"data\": " + Files.readString(file) + "}" : "{\"error\": {\"message\": \"not found\"}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(notices ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The address to give the program in the system property "eldanex.notices.server". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        NoticesStandIn standIn = new NoticesStandIn(Integer.getInteger("notices.standin.port", 8471),
                Paths.get(System.getProperty("notices.standin.file", "notices.json")));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("Notices stand-in listening on " + standIn.getUrl() + ", serving " + standIn.file.toAbsolutePath());
        Thread.currentThread().join();
    }
}
