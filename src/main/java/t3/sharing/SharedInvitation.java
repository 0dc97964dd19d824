package t3.sharing;

import java.util.UUID;

/**
 * An invitation of the current account to join a shared folder: the folder, who sent it and the
 * role offered.
 */
public class SharedInvitation {

    private final UUID id;
    private final UUID folderId;
    private final String folderName;
    private final String senderEmail;
    private final ShareRole role;

    public SharedInvitation(UUID id, UUID folderId, String folderName, String senderEmail, ShareRole role) {
        this.id = id;
        this.folderId = folderId;
        this.folderName = folderName;
        this.senderEmail = senderEmail;
        this.role = role;
    }

    public UUID getId() {
        return id;
    }

    public UUID getFolderId() {
        return folderId;
    }

    /** What the explorer shows: the folder's name. */
    public String getTitle() {
        return folderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public ShareRole getRole() {
        return role;
    }
}
