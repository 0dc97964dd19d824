/*
 * Serves one HTML page read from the classpath for every request on its path; AuthServer uses it
 * for the login success page.
 */
package t3.common.oidc.server;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcHttpResponses;

public class StaticPageHandler extends AsyncHandler {

    private final String pagePath;

    public StaticPageHandler(String pagePath) {
        this.pagePath = pagePath;
    }

    @Override
    public boolean process(Request request, Response response, Callback callback) throws Exception {
        try {
            OidcHttpResponses.sendHtml(response, callback, ResourceReader.readResource(pagePath));
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }
}
