/*
 * Holds mutable details of one stored resource. The constructors set the id, place and kind,
 * withOwner adds the owner and the time of the last change, and the other fields keep their
 * defaults.
 */
package t3.sharing;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * What the explorer shows of a stored resource: its id, the id of the folder it lies in, where it
 * points to, its description and tags, its owner, whether it is a folder and its colour.
 */
public class ResourceDetails {

    private String id;
    private String parentId;
    private String location;
    private String description;
    /**
     * Starts as an empty list, so getTags never answers null.
     */
    private List<String> tags = new ArrayList<>();
    private String ownerName;
    private String ownerEmail;
    private boolean folder;
    private String colorKey;
    private Instant lastModified;

    /** Empty details, for a resource that is gone. */
    public ResourceDetails() {
    }

    public ResourceDetails(String id, String parentId, String location, boolean folder) {
        this.id = id;
        this.parentId = parentId;
        this.location = location;
        this.folder = folder;
    }

    /** Sets the owner and the time of the last change; answers these details. */
    public ResourceDetails withOwner(String name, String email, Instant modified) {
        this.ownerName = name;
        this.ownerEmail = email;
        this.lastModified = modified;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The live list, so a change a caller makes to it changes these details.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public boolean isFolder() {
        // False for details built with the no-argument constructor.
        return folder;
    }

    public String getColorKey() {
        return colorKey;
    }

    public Instant getLastModified() {
        return lastModified;
    }
}
