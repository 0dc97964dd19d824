/*
 * Runs an embedded Jetty server that receives the browser redirect of an OIDC authorization-code
 * login. Requests are routed by path to an AuthHandler and to the success and failure pages, while
 * Jetty errors go to ErrorResponseHandler. The caller starts the server, waits on getAuthFuture
 * for the login result, then calls shutdown. Shutdown waits until some handler has served a
 * request or the timeout passes, then stops Jetty and releases the shared port lock.
 */
package t3.common.oidc.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import t3.utils.AppInfo;

public class AuthServer {

    /**
     * Shared by all instances so that two servers on the same fixed port cannot run at once;
     * dynamic-port servers never acquire it.
     */
    public static final PortLock serverLock = new PortLock();

    private final ServerConfig config;
    private final Server server;
    private final PathMappingsHandler pathMappings;
    private final ServerConnector connector;
    private AsyncHandler failureHandler;
    private AsyncHandler successHandler;
    private AsyncHandler authHandler;

    public AuthServer(ServerConfig config) {
        this.config = config;
        QueuedThreadPool threadPool = createThreadPool();
        server = new Server(threadPool);
        connector = new ServerConnector(server);
        // Port 0 lets the operating system pick a free port; start reads it back and stores it in
        // the config.
        if(config.isDynamicPort()){
            connector.setPort(0);
        } else {
            connector.setPort(config.getPort());
        }
        server.addConnector(connector);
        pathMappings = new PathMappingsHandler();
        server.setHandler(pathMappings);
        setErrorHandler(new ErrorResponseHandler(config));
        authHandler = registerHandlers();

        // Stops the server at JVM exit if shutdown was never called.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                if (server.isRunning()) server.stop();
            } catch (Exception e) {
                Logger.error(e);
            }
        }));
    }

    public AsyncHandler registerHandlers() {

            UrlBuilder successRedirect = buildRedirect(config.getSuccessPath(), "success");
            UrlBuilder failureRedirect = buildRedirect(config.getFailurePath(), "failure");

            AuthHandler auth = new AuthHandler(successRedirect, failureRedirect);
            addPathMapping(PathSpec.from(config.getAuthPath()), auth);

            successHandler = new StaticPageHandler(config.getSuccessPage());
            failureHandler = new ErrorPageHandler(config.getFailurePage());

            addPathMapping(PathSpec.from(config.getSuccessPath()), successHandler);
            addPathMapping(PathSpec.from(config.getFailurePath()), failureHandler);
            return auth;
    }

    /**
     * Embedded mode redirects to a path on the embedded base URL, e.g. a configured path /failure
     * becomes that base plus /failure. Otherwise the remote base URL gets the query parameters
     * status=<status> and type=oidc.
     */
    private UrlBuilder buildRedirect(String path, String status) {
        return config.isEmbedded()
                ? new UrlBuilder(config.getEmbeddedBaseUrl()).withPath(path)
                : new UrlBuilder(config.getRemoteBaseUrl()).withStatus(status).withType("oidc");
    }

    protected QueuedThreadPool createThreadPool() {
        QueuedThreadPool result = new QueuedThreadPool();
        result.setName(AppInfo.getName() + ": Authorization Server");
        result.setDaemon(true);
        return result;
    }

    public void addPathMapping(PathSpec pathSpec, Handler handler) {
        pathMappings.addMapping(pathSpec, handler);
    }

    public void setErrorHandler(Request.Handler h) {
        server.setErrorHandler(h);
    }

    public void start() throws Exception {
        if (config.isDynamicPort()) {
            server.start();
            server.setStopAtShutdown(true);
            config.setBoundPort(connector.getLocalPort());
        } else {
            // Waits up to five minutes for another fixed-port server to release the lock. The lock
            // is owned by the calling thread, so only that thread's shutdown call releases it.
            if (serverLock.tryAcquire(5, TimeUnit.MINUTES)) {
                server.start();
                server.setStopAtShutdown(true);
            } else {
                throw new RuntimeException("Didn't manage to start the server on port: " + config.getPort());
            }
        }
    }

    public CompletableFuture getAuthFuture(){
        return authHandler.getFuture();
    }

    public String getBaseUrl() {
        return config.getBaseUrl();
    }

    public int getTimeout(){
        return config.getTimeout();
    }

    public void shutdown(long timeout, TimeUnit unit) {
        awaitHandlers(timeout, unit);
        try {
            if (server.isRunning()) server.stop();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // This runs even if stopping fails; release does nothing when this thread holds no
            // lock, as in dynamic-port mode.
            serverLock.release();
        }
    }

    private void awaitHandlers(long timeout, TimeUnit unit) {
        try {
            // Returns as soon as any one of the three handlers has served a request, or with null
            // once the timeout passes, whichever comes first.
            CompletableFuture.anyOf(
                    authHandler.getCompletion(),
                    failureHandler.getCompletion(),
                    successHandler.getCompletion()
            ).completeOnTimeout(null, timeout, unit).get();
        } catch (InterruptedException | ExecutionException e) {
            Logger.error(e);
        }
    }
}
