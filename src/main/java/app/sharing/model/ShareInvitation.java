/*
 * Represents a Quick Share received by the current account, passing its sender email, send time
 * and content to SharedResource.
 */
package app.sharing.model;

import java.time.Instant;
import java.util.UUID;

import t3.sharing.explorer.SharedResource;

/**
 * A Quick Share sent to the current account: one resource from another account, waiting to be
 * accepted or declined.
 */
public class ShareInvitation extends SharedResource {

    public ShareInvitation(UUID id, String name, ConnectionType type, String senderEmail, Instant sent, String content) {
        // Null goes in the argument between type and sender email.
        super(id, name, type, null, senderEmail, sent, content);
    }
}
