/*
 * Base request handler that runs the subclass's process and then completes a future owned by this
 * handler, so the server can wait until any of its handlers has served a request.
 */
package t3.common.oidc.server;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public abstract class AsyncHandler extends Handler.Abstract {

    private final CompletableFuture completion = new CompletableFuture<>();

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        try {
            return process(request, response, callback);
        } finally {
            // This runs even if process throws; only the first request completes the future, and
            // later calls change nothing.
            completion.complete(null);
        }
    }

    public abstract boolean process(Request request, Response response, Callback callback) throws Exception;

    public CompletableFuture getCompletion() {
        return completion;
    }

    public CompletableFuture getFuture() {
        return CompletableFuture.failedFuture(new RuntimeException("Not supported"));
    }
}
