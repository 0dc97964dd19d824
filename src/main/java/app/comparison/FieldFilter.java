package app.comparison;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Contains all information needed to exclude a node in a nodetree from comparison
 */
public class FieldFilter {
    
    /**
     * toMap writes this as VERSION, and fromMap reads only maps carrying this value.
     */
    public static final int VERSION = 1;

    /** The name of the field to be matched for exclusion */
    public String fieldName = "";

    /** Criterion to be matched */
    public FieldOccurrence matchType = FieldOccurrence.ABSOLUTE_PATH;

    /**
     * Default constructor
     * @param fieldName Name or path string of field to match
     * @param matchType Match criteria
     */
    public FieldFilter(String fieldName, FieldOccurrence matchType) {
        this.fieldName = fieldName;
        this.matchType = matchType;
    }

    /**
     * Basic copy constructor - not a deep copy due to immutable fields
     * @param original source object
     */
    public FieldFilter(FieldFilter original) {
        this.fieldName = original.fieldName;
        this.matchType = original.matchType;
    }

    @Override
    public int hashCode() {
        // fieldName and matchType must be non-null, otherwise both hashCode and equals throw
        // NullPointerException.
        int hash = 0;
        hash = hash * 31 + this.fieldName.hashCode();
        hash = hash * 31 + this.matchType.toString().hashCode();

        return hash;
    }

    /**
     * Determines whether two FieldFilter instances contain the same match criteria
     * @param obj other FieldFilter
     * @return True if matching criteria is the same
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(!(obj instanceof FieldFilter)) return false;

        FieldFilter other = (FieldFilter)obj;
        return this.fieldName.equals(other.fieldName) && this.matchType.equals(other.matchType);
    }

    // -- Serialization helpers ----------------------------------

    public Map toMap(){
        // Key order is not kept, since HashMap is unordered.
        Map map = new HashMap();
        map.put("VERSION",    VERSION);
        map.put("fieldName",  fieldName);
        map.put("matchType", matchType.name());
        return map;
    }

    public static FieldFilter fromMap(Map map){
        // A missing VERSION throws NullPointerException on unboxing. Any version other than
        // VERSION returns null instead of throwing.
        int version = (Integer)map.get("VERSION");
        if(version == VERSION){
            String fieldName;
            FieldOccurrence matchType;
            fieldName = (String) map.get("fieldName");
            // An unknown matchType name throws IllegalArgumentException.
            matchType = FieldOccurrence.valueOf((String)map.get("matchType"));
            return new FieldFilter(fieldName, matchType);
        } else {
            return null;
        }
    }
    
    // ---------------------------------------
    

    public static void registerConverters(XStream xstream){
        try {
            // If the lookup for VERSION fails, the alias for matchType is skipped too, and the
            // error is only logged.
            xstream.aliasField("dM", FieldFilter.class, FieldFilter.class.getDeclaredField("VERSION").getName());

            xstream.aliasField("ex", FieldFilter.class, FieldFilter.class.getDeclaredField("matchType").getName());
        }catch(NoSuchFieldException e){
            Logger.error(e, "Field not found");
        }
    }
}
