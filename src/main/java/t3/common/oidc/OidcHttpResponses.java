/*
 * Writes complete HTTP responses to a Jetty Response: a 308 redirect whose small HTML body also
 * links to the target, a 500 error page, or a 200 HTML page. Each method first encodes the body as
 * UTF-8 so Content-Length can be taken from the byte count. It then sets the status and the
 * no-cache header and hands the buffer over in a single final write, so the response is finished
 * when that write completes.
 */
package t3.common.oidc;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.nio.ByteBuffer;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class OidcHttpResponses {

    public static void sendRedirect(Response response, Callback callback, String location){
        String msg = "<html><body>"
                + "Redirecting to <a href=\""+location+"\">"
                + location + "</a>"
                + "</body></html>";

        // Content-Length must count encoded bytes, not characters: the one-character string "é"
        // becomes a two-byte buffer, so remaining() gives 2.
        ByteBuffer buffer = UTF_8.encode(msg);

        // Under the HTTP standard, 308 is permanent and requires the client to repeat the request
        // with the same method and body.
        response.setStatus(HttpStatus.PERMANENT_REDIRECT_308);

        HttpFields.Mutable httpFields = response.getHeaders();
        httpFields.put("Location", location);
        httpFields.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.withCharset(UTF_8).toString());
        httpFields.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        httpFields.put(HttpHeader.CACHE_CONTROL, "no-cache");

        // Passing true marks this as the last content, so Jetty completes the response and then
        // notifies the callback.
        response.write(true, buffer, callback);
    }

    public static void sendServerError(Response response, Callback callback, String msg){

        ByteBuffer buffer = UTF_8.encode(msg);

        HttpFields.Mutable httpFields = response.getHeaders();

        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
        httpFields.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.withCharset(UTF_8).toString());
        httpFields.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        httpFields.put(HttpHeader.CACHE_CONTROL, "no-cache");

        response.write(true, buffer, callback);
    }

    public static void sendHtml(Response response, Callback callback, String htmlResponse){

        ByteBuffer buffer = UTF_8.encode(htmlResponse);

        HttpFields.Mutable httpFields = response.getHeaders();

        response.setStatus(HttpStatus.OK_200);
        httpFields.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.withCharset(UTF_8).toString());
        httpFields.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        httpFields.put(HttpHeader.CACHE_CONTROL, "no-cache");

        response.write(true, buffer, callback);
    }
}
