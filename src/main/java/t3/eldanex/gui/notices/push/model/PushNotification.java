/*
 * Describes one notice from the notices service and decides whether it applies to a user.
 * isApplicable needs all three tests to pass: the edition, the connection's URI prefix and the
 * feature-flag condition. An empty edition list or a null prefix lets every user through.
 */
package t3.eldanex.gui.notices.push.model;

import java.util.List;
import java.util.UUID;

import t3.utils.ProductEdition;
import t3.utils.connman.ConnectionInfo;

/**
 * A notice from the notices service: its id, title and message (which may hold links), and whom
 * it is for: the editions it names (all when none are named), users of a connection whose URI
 * begins with its prefix (all when it names none), and, when it says so, only installations
 * that take part in feature flags.
 */
public class PushNotification {

    private UUID id;
    private String title;
    private String message;
    /**
     * Starts as an empty list, so a notice that names no editions applies to every edition.
     */
    private List<String> editions = List.of();
    private String uriPrefix;
    private boolean featureFlagsOnly;

    /** Whether the notice is for a user of that connection (or none) and edition. */
    public boolean isApplicable(ConnectionInfo connection, ProductEdition edition, boolean featureFlagsEnabled) {
        // A notice that names editions never applies when the edition is null. For example, with
        // editions ["X"], an edition whose name() is "X" passes and any other fails.
        boolean forEdition = editions.isEmpty() || (edition != null && editions.contains(edition.name()));
        // A notice with a prefix never applies when there is no connection; without a prefix, the
        // connection is not looked at.
        boolean forConnection = uriPrefix == null || (connection != null && connection.getUri().startsWith(uriPrefix));
        // A flag-only notice needs featureFlagsEnabled; any other notice ignores it.
        return forEdition && forConnection && (!featureFlagsOnly || featureFlagsEnabled);
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEditions(List<String> editions) {
        this.editions = editions;
    }

    public void setUriPrefix(String uriPrefix) {
        this.uriPrefix = uriPrefix;
    }

    public void setFeatureFlagsOnly(boolean featureFlagsOnly) {
        this.featureFlagsOnly = featureFlagsOnly;
    }
}
