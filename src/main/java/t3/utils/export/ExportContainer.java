/*
 * Identifies an output place by type and path, saves it to and reads it from a plain map keyed
 * "type" and "path", and compares containers by both values.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Where a job writes its output: a file or a folder, by its type and path.
 */
public class ExportContainer extends ExportDocument {

    private ExportContainer(String type, String path) {
        super(type, path);
    }

    /** Reads a container written by {@link #toMap()}. */
    public static ExportContainer fromMap(Map map) {
        // A missing key gives a null type or path; a value that is not a String throws
        // ClassCastException.
        return new ExportContainer((String) map.get("type"), (String) map.get("path"));
    }

    public String getType() {
        return type;
    }

    public Map toMap() {
        // Builds a new map on each call, so changing it does not touch this container; fromMap of
        // the result gives an equal container.
        Map map = new HashMap();
        map.put("type", type);
        map.put("path", path);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportContainer that = (ExportContainer) o;
        return Objects.equals(type, that.type) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal containers hash alike.
        return Objects.hash(type, path);
    }

    /** The path. */
    @Override
    public String toString() {
        return path;
    }
}
