package t3.common.oidc.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcHttpResponses;

public class ErrorPageHandler extends AsyncHandler {
    private final String template;

    public ErrorPageHandler(String template) {
        this.template = template;
    }

    /**
     * Fills the failure template with the message query parameter. Without that parameter the page
     * shows a generic text.
     */
    @Override
    public boolean process(Request request, Response response, Callback callback) throws Exception {
        try {
            String urlEncodedMessage = Request.extractQueryParameters(request, StandardCharsets.UTF_8).getValue("message");
            String errorMessage = urlEncodedMessage == null ? "Something went wrong" : URLDecoder.decode(urlEncodedMessage, StandardCharsets.UTF_8);
            String page = ResourceReader.readResource(template).replace("${ERROR_MESSAGE}", escapeHtml(errorMessage));
            OidcHttpResponses.sendServerError(response, callback, page);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    // The message comes from the query string, so it is escaped before it goes into the HTML page.
    private static String escapeHtml(String text) {
        // & must be replaced first. Otherwise entities from later steps would be escaped again,
        // e.g. < would end as &amp;lt;.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
