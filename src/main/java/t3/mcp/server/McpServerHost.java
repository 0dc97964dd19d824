/*
 * Serves the MCP tools over HTTP on the loopback address, using one embedded Jetty server and one
 * MCP server kept in static fields. startIfAllowed reads the settings and hands the port and the
 * allowed ids to start, which always stops any running instance first, so each start replaces the
 * last one. Every request passes a filter on the Host and Origin headers before it reaches the
 * transport servlet. start, stop and isRunning synchronize on the class, so no caller ever sees
 * the two fields half set.
 */
package t3.mcp.server;

import java.net.URI;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.pmw.tinylog.Logger;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.HttpServletStreamableServerTransportProvider;
import t3.mcp.schema.McpTools;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.prefs.Preferences;

/**
 * The MCP server: the tools of {@link McpTools} over MCP's streamable HTTP transport at
 * {@code http://127.0.0.1:PORT/mcp}, for the connections the settings allow. It runs only with
 * the MCP_SERVER feature of the licence and the feature flag.
 */
public final class McpServerHost {
    /** The settings: the port, and the ids of the saved connections the server may use (comma-separated). */
    public static final String PORT_SETTING = "mcpServer.port";
    public static final String CONNECTIONS_SETTING = "mcpServer.connections";
    /**
     * Used when the port setting is absent.
     */
    private static final int DEFAULT_PORT = 27099;
    private static final String ENDPOINT = "/mcp";

    /**
     * Both fields are set together in start and cleared together in stop; null means nothing is
     * running.
     */
    private static Server jetty;
    private static McpSyncServer server;

    private McpServerHost() {}

    /** Starts the server as the settings say, when the licence and the flag allow it; false when refused. */
    public static boolean startIfAllowed() {
        // The feature flag and the licence feature must both be present; otherwise nothing starts
        // and any running server keeps running.
        if (!FeatureFlags.STUDIO3T_MCP_SERVER.isEnabled() || !AppInfo.hasFeature(Feature.MCP_SERVER)) {
            Logger.info("The MCP server is not available");
            return false;
        }
        Preferences preferences = Preferences.getInstance();
        String ids = preferences.getProperty(CONNECTIONS_SETTING, "");
        // Blank entries are dropped and the others trimmed, so "" allows no connection and "a, b"
        // gives two ids; a malformed id throws IllegalArgumentException before anything starts.
        Set<UUID> allowed = Arrays.stream(ids.split(",")).filter(StringUtils::isNotBlank)
            .map(id -> UUID.fromString(id.trim())).collect(Collectors.toSet());
        // A port setting that is not a number throws NumberFormatException here.
        start(Integer.parseInt(preferences.getProperty(PORT_SETTING, String.valueOf(DEFAULT_PORT))),
            new ConnectionRegistry(allowed));
        return true;
    }

    /** Starts the server on the loopback port (0: any free one) for the registry's connections; gives the port. */
    public static synchronized int start(int port, ConnectionRegistry registry) {
        // Stopping first lets a second call apply new settings without leaving the old Jetty
        // bound.
        stop();
        HttpServletStreamableServerTransportProvider transport =
            HttpServletStreamableServerTransportProvider.builder()
            .objectMapper(new com.fasterxml.jackson.databind.ObjectMapper()).mcpEndpoint(ENDPOINT).build();
        // Offers the tools built for this registry, so the tools reach only the allowed
        // connections; tools(false) declares the tools capability without list-change notices.
        server = McpServer.sync(transport).serverInfo("eldanex", "1.0")
            .capabilities(io.modelcontextprotocol.spec.McpSchema.ServerCapabilities.builder().tools(false).build())
            .tools(McpTools.create(registry)).build();
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        // The transport servlet takes every path and answers MCP on the /mcp endpoint.
        context.addServlet(new ServletHolder(transport), "/*");
        // Runs only for requests that come straight from clients (REQUEST dispatch); a failing
        // request gets 403 and never reaches the transport.
        context.addFilter(new FilterHolder((Filter) (request, response, chain) -> {
            HttpServletRequest http = (HttpServletRequest) request;
            // Both the host the request names and its Origin, when it has one, must be loopback.
            if (isLoopbackHost(http.getServerName()) && isAllowedOrigin(http.getHeader("Origin"))) {
                chain.doFilter(request, response);
            } else {
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        jetty.setHandler(context);
        try {
            jetty.start();
        } catch (Exception e) {
            // Clears both fields so isRunning reports false after a failed start, then rethrows
            // with the cause kept.
            stop();
            throw new IllegalStateException("The MCP server did not start: " + e.getMessage(), e);
        }
        // With port 0 this gives the free port the system picked, for example 54321, which is what
        // the caller needs to connect.
        int actual = connector.getLocalPort();
        Logger.info("MCP server listening on http://127.0.0.1:{}{}", actual, ENDPOINT);
        return actual;
    }

    public static synchronized boolean isRunning() {
        // Because start is synchronized, this never sees the field set while start is still
        // running.
        return jetty != null;
    }

    /** Stops the server if it runs. */
    public static synchronized void stop() {
        if (server != null) {
            // The MCP server is closed before Jetty, and each field is nulled, so a second stop
            // does nothing.
            server.closeGracefully();
            server = null;
        }
        if (jetty != null) {
            try {
                jetty.stop();
            } catch (Exception e) {
                // A failing Jetty stop is only logged; the field is still cleared.
                Logger.warn(e, "Stopping the MCP server");
            }
            jetty = null;
            Logger.info("MCP server stopped");
        }
    }

    private static boolean isLoopbackHost(String host) {
        return "127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host);
    }

    private static boolean isAllowedOrigin(String origin) {
        if (origin == null) {
            // A request without an Origin header passes this check.
            return true;
        }
        try {
            return isLoopbackHost(URI.create(origin).getHost());
        } catch (IllegalArgumentException e) {
            // An Origin that is not a valid URI is refused.
            return false;
        }
    }
}
