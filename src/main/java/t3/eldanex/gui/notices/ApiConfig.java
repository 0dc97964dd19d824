/*
 * Gives the notices service's address, taken from a system property or else a built-in local
 * default.
 */
package t3.eldanex.gui.notices;

/**
 * Where the program's online services are: the notices (push notifications) service is at the
 * system property "eldanex.notices.server" (default http://127.0.0.1:8471).
 */
public enum ApiConfig {
    /**
     * A single-constant enum used as the one shared instance.
     */
    INSTANCE;

    /** The system property that holds the notices service's address. */
    public static final String NOTICES_SERVER_PROPERTY = "eldanex.notices.server";

    public String getPushNotificationsApiUrl() {
        // The property is read on every call, so a value set at run time is seen by the next call.
        return System.getProperty(NOTICES_SERVER_PROPERTY, "http://127.0.0.1:8471");
    }
}
