/*
 * Holds a notice that has already been shown, in the form the notices file keeps it. Two stored
 * notices are equal only when id, title and message all match.
 */
package t3.eldanex.gui.notices.push.model;

import java.util.Objects;

/**
 * A notice already shown, as the notices file keeps it: its id, title and message.
 */
public class StoredNotification {

    private String id;
    private String title;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StoredNotification)) {
            return false;
        }
        StoredNotification that = (StoredNotification) other;
        // Because title and message count as well, a notice whose text changed under the same id
        // is not equal to its stored copy.
        return Objects.equals(id, that.id) && Objects.equals(title, that.title) && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal objects get equal hashes.
        return Objects.hash(id, title, message);
    }
}
