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
        return new ExportContainer((String) map.get("type"), (String) map.get("path"));
    }

    public String getType() {
        return aLw;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", aLw);
        map.put("path", clE);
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
        return Objects.equals(aLw, that.aLw) && Objects.equals(clE, that.clE);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aLw, clE);
    }

    /** The path. */
    @Override
    public String toString() {
        return clE;
    }
}
