package t3.common.auth.oidc.model;

/**
 * The device-code poll errors after which polling goes on (RFC 8628 3.5).
 */
public enum OidcPollError {
    /** The user has not finished signing in yet. */
    AUTHORIZATION_PENDING,
    /** Polling too often: the interval grows by 5 seconds. */
    SLOW_DOWN
}
