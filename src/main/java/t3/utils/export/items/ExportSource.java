/*
 * Describes a source a job reads from, addressed by the id of its saved connection. Its three name
 * parts and their styles let a caller show it as a path. toMap writes it to a map that can be read
 * back into an item.
 */
package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

/**
 * An item a job reads from, kept by the id of its saved connection: the connection itself, a
 * database or a collection. Its name is a path of root, parent and child (see
 * {@link t3.utils.export.DisplayName}).
 */
public interface ExportSource {

    /** The id of the saved connection the item is on. */
    UUID getId();

    /** Whether the item can still be read: its connection is still saved. */
    boolean isValid();

    /** The item as a map that {@link ExportItem#create} reads back; its "type" is a {@link ScriptSourceType}. */
    Map toMap();

    /**
     * The first part of the shown path; for ScriptSource, the connection's name.
     */
    String getRootName();

    /**
     * The middle part of the path, which may be null when the source is the connection itself.
     */
    String getParentName();

    /**
     * The last part of the path, which may be null when the source is not a collection.
     */
    String getChildName();

    /**
     * The style key the parent part is shown with; ScriptSource gives a JFace color preference
     * key.
     */
    String getParentStyle();

    String getChildStyle();
}
