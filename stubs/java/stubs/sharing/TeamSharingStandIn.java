/*
 * Each request passes account() first, so every handler sees a verified customer e-mail. answer()
 * is synchronized, so the in-memory maps change one request at a time, and it dispatches on the
 * first path segment. Handlers give back either a body for a 200 or an Integer 403 or 404 status,
 * and a null result becomes 404.
 */
package stubs.sharing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import t3.common.lic2.Certificate3T;
import t3.common.license.LicenseToken;
import t3.common.license.LicenseTokenVerifier;
import t3.common.license.VerificationStatus;

/**
 * STAND-IN for the Team Sharing service, for trying the program and for its tests: an HTTP server
 * on a loopback port that keeps shared folders, their members with roles, their shared items,
 * invitations and Quick Shares in memory. Every request must carry a usage token ("Authorization:
 * Bearer" its certificate, "X-Certificate-Chain" its chain) that chains to the trusted roots given
 * to the stand-in, is VERIFIED and names a customer e-mail, which is the account; others get 401.
 * Started from main it trusts no root (the vendor's are not in this build), so it refuses every
 * request. The port comes from the system property "sharing.standin.port" (default 8473, the
 * program's default address; 0 picks a free one).
 *
 * Start it with: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.sharing.TeamSharingStandIn -Dexec.classpathScope=test
 */
public final class TeamSharingStandIn implements AutoCloseable {

    private final HttpServer server;
    private final Set<X509Certificate> roots;
    private final Gson gson = new Gson();
    private final Map<String, Folder> folders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> invitations = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> quickShares = new ConcurrentHashMap<>();

    /** A shared folder: its members' roles by e-mail and its items. */
    private static final class Folder {
        final String id = UUID.randomUUID().toString();
        final String name;
        final Map<String, String> roles = new LinkedHashMap<>();
        final List<Map<String, Object>> items = new ArrayList<>();

        Folder(String name) {
            this.name = name;
        }
    }

    public TeamSharingStandIn(int port, Set<X509Certificate> trustedRoots) throws IOException {
        this.roots = trustedRoots;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The account of the request's token, or null when the token is missing or not trusted. */
    private String account(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String chain = exchange.getRequestHeaders().getFirst("X-Certificate-Chain");
        if (auth == null || !auth.startsWith("Bearer ") || chain == null) {
            return null;
        }
        try {
            Set<Certificate3T> certificates = new HashSet<>();
            for (String part : chain.split(";")) {
                if (!part.isEmpty()) {
                    certificates.add(Certificate3T.fromBase64Encoded(part));
                }
            }
            LicenseToken token = new LicenseToken(Certificate3T.fromBase64Encoded(auth.substring(7)), certificates);
            LicenseTokenVerifier.verifyChain(token, roots);
            boolean verified = token.getVerificationStatus() == VerificationStatus.VERIFIED;
            return verified && !token.getCustomerEmail().isEmpty() ? token.getCustomerEmail() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String account = account(exchange);
        if (account == null) {
            reply(exchange, 401, Map.of("error", "no verified account"));
            return;
        }
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonObject body = method.equals("POST") || method.equals("PUT")
                ? gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)
                : null;
        Object result = switch (path[0]) {
            case "folders" -> folders(account, method, path, body);
            case "invitations" -> invitations(account, path);
            case "quickshares" -> quickShares(account, method, path, body);
            default -> null;
        };
        if (result instanceof Integer status) {
            reply(exchange, status, Map.of("error", status == 403 ? "not allowed" : "not found"));
        } else {
            reply(exchange, result == null ? 404 : 200, result == null ? Map.of("error", "not found") : result);
        }
    }

    private Object folders(String account, String method, String[] path, JsonObject body) {
        if (path.length == 1) {
            if (method.equals("POST")) {
                Folder folder = new Folder(body.get("name").getAsString());
                folder.roles.put(account, "ADMIN");
                folders.put(folder.id, folder);
                return describe(folder, account);
            }
            return folders.values().stream().filter(f -> f.roles.containsKey(account)).map(f -> describe(f, account)).toList();
        }
        Folder folder = folders.get(path[1]);
        if (folder == null || !folder.roles.containsKey(account) || path.length < 3) {
            return 404;
        }
        String role = folder.roles.get(account);
        if (path[2].equals("items") && path.length == 5) {
            return lock(folder, path[3], account, method.equals("PUT"));
        }
        if (path[2].equals("items")) {
            if (method.equals("GET")) {
                return folder.items;
            }
            if (role.equals("READONLY")) {
                return 403;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", UUID.randomUUID().toString());
            item.put("name", body.get("name").getAsString());
            item.put("type", body.get("type").getAsString());
            item.put("content", body.get("content").getAsString());
            item.put("owner", account);
            item.put("modified", Instant.now().toString());
            folder.items.add(item);
            return item;
        }
        if (method.equals("GET")) {
            List<Map<String, Object>> members = new ArrayList<>();
            folder.roles.forEach((email, r) -> members.add(member(email, r, true)));
            invitations.values().stream().filter(i -> i.get("folderId").equals(folder.id))
                    .forEach(i -> members.add(member((String) i.get("to"), (String) i.get("role"), false)));
            return members;
        }
        if (!role.equals("ADMIN")) {
            return 403;
        }
        if (method.equals("PUT")) {
            // a member's new role; an e-mail that is no member is not found
            return folder.roles.replace(body.get("email").getAsString(), body.get("right").getAsString()) == null ? 404 : body;
        }
        Map<String, Object> invite = new LinkedHashMap<>();
        invite.put("id", UUID.randomUUID().toString());
        invite.put("folderId", folder.id);
        invite.put("folderName", folder.name);
        invite.put("from", account);
        invite.put("to", body.get("email").getAsString());
        invite.put("role", body.get("right").getAsString());
        invitations.put((String) invite.get("id"), invite);
        return invite;
    }

    /**
     * Locks an item read-only for the account, or unlocks it; an item locked by another account
     * cannot be locked or unlocked.
     */
    private static Object lock(Folder folder, String itemId, String account, boolean lock) {
        Map<String, Object> item = folder.items.stream().filter(i -> i.get("id").equals(itemId)).findFirst().orElse(null);
        if (item == null) {
            return 404;
        }
        Object owner = item.get("lockedBy");
        if (owner != null && !owner.equals(account)) {
            return 403;
        }
        if (lock) {
            item.put("lockedBy", account);
        } else {
            item.remove("lockedBy");
        }
        return item;
    }

    private static Map<String, Object> describe(Folder folder, String account) {
        return Map.of("id", folder.id, "name", folder.name, "role", folder.roles.get(account),
                "itemIds", folder.items.stream().map(i -> i.get("id")).toList());
    }

    private static Map<String, Object> member(String email, String role, boolean accepted) {
        return Map.of("name", email, "originalEmail", email, "actualEmail", email, "right", role, "accepted", accepted);
    }

    private Object invitations(String account, String[] path) {
        if (path.length == 1) {
            return invitations.values().stream().filter(i -> i.get("to").equals(account)).toList();
        }
        Map<String, Object> invite = invitations.get(path[1]);
        if (invite == null || !invite.get("to").equals(account) || path.length < 3) {
            return 404;
        }
        invitations.remove(path[1]);
        Folder folder = folders.get(invite.get("folderId"));
        if (path[2].equals("accept") && folder != null) {
            folder.roles.put(account, (String) invite.get("role"));
        }
        return invite;
    }

    private Object quickShares(String account, String method, String[] path, JsonObject body) {
        if (path.length == 1 && method.equals("POST")) {
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("id", UUID.randomUUID().toString());
            share.put("from", account);
            share.put("to", body.get("to").getAsString());
            share.put("name", body.get("name").getAsString());
            share.put("type", body.get("type").getAsString());
            share.put("content", body.get("content").getAsString());
            share.put("sent", Instant.now().toString());
            quickShares.put((String) share.get("id"), share);
            return share;
        }
        if (path.length == 1) {
            return quickShares.values().stream().filter(s -> s.get("to").equals(account)).toList();
        }
        Map<String, Object> share = quickShares.get(path[1]);
        if (share == null || !share.get("to").equals(account)) {
            return 404;
        }
        return quickShares.remove(path[1]);
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The address to give the program in the system property "eldanex.sharing.server". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TeamSharingStandIn standIn = new TeamSharingStandIn(Integer.getInteger("sharing.standin.port", 8473), Set.of());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("Team Sharing stand-in listening on " + standIn.getUrl());
        Thread.currentThread().join();
    }
}
