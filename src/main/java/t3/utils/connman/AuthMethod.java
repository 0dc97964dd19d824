/*
 * Maps the driver's credential to the sign-in method that the connection reports.
 */
package t3.utils.connman;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoCredential;

/**
 * How a connection signs in to its servers, as its URI's authMechanism tells.
 */
public enum AuthMethod {
    /** No user name: no sign-in. */
    NONE,
    /** SCRAM-SHA-1 or SCRAM-SHA-256, or the mechanism the server negotiates. */
    SCRAM,
    X509,
    KERBEROS,
    LDAP,
    AWS,
    OIDC;

    /** The method of the driver's credential; a null credential is {@link #NONE}. */
    static AuthMethod of(MongoCredential credential) {
        if (credential == null) {
            return NONE;
        }
        AuthenticationMechanism mechanism = credential.getAuthenticationMechanism();
        // A credential without a mechanism leaves the choice to the server, which is counted as
        // SCRAM.
        if (mechanism == null) {
            return SCRAM;
        }
        // The two SCRAM mechanisms and any other unlisted ones fall to default; for example,
        // GSSAPI gives KERBEROS and PLAIN gives LDAP.
        switch (mechanism) {
            case GSSAPI:
                return KERBEROS;
            case PLAIN:
                return LDAP;
            case MONGODB_X509:
                return X509;
            case MONGODB_AWS:
                return AWS;
            case MONGODB_OIDC:
                return OIDC;
            default:
                return SCRAM;
        }
    }
}
