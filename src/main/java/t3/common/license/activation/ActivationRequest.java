/*
 * Captures the credentials and a machine identifier when constructed, and renders them as a
 * URL-encoded form body for AccountClient. The encode helper is also used for the token fetch.
 */
package t3.common.license.activation;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import t3.app.AppContext;

/**
 * An account activation: the account's e-mail and password, and the machine to activate (the one
 * named on the command line, or else this one).
 */
public class ActivationRequest {

    private final String email;
    private final String password;
    private final String machineId;

    public ActivationRequest(String email, String password, String machineIdArg) {
        this.email = email;
        this.password = password;
        // Falls back to this machine's key when no identifier is given; the key is read once,
        // here.
        this.machineId = machineIdArg != null ? machineIdArg : AppContext.instance().getMachineKey();
    }

    /** The request as an HTML form body. */
    String toFormBody() {
        return "email=" + encode(email) + "&password=" + encode(password) + "&machine=" + encode(machineId);
    }

    static String encode(String value) {
        // UTF-8 form encoding turns spaces into + and escapes &, = and other reserved characters,
        // so a value cannot break the field layout.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
