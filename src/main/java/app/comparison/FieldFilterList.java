package app.comparison;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode;

/**
 * Ordered list of FieldFilter. A path is ignored when any one filter matches it.
 */
public class FieldFilterList implements Iterable<FieldFilter> {

    private List filters = new ArrayList();

    public FieldFilterList() {
    }
    
    /**
     * A null source leaves the list empty. Each filter is copied, so reassigning fields on the new
     * list's filters leaves the original's unchanged.
     */
    public FieldFilterList(FieldFilterList original) {
        if(original == null) {
            return;
        }

        for (FieldFilter field : original) {
            this.add(new FieldFilter(field));
        }
    }
    
    /**
     * Every element must be a FieldFilter, otherwise a ClassCastException is thrown.
     */
    public FieldFilterList(List original) {
        if(original == null) {
            return;
        }

        for (FieldFilter field : (List<FieldFilter>) original) {
            this.add(new FieldFilter(field));
        }
    }

    /**
     * Returns the backing list itself, so changes made through it change this filter list.
     */
    public List getFields() {
        return filters;
    }

    // -- Persistence helpers ------------------------------------

    public List toMapList() {
        List list = new ArrayList();
        for (FieldFilter filter : (List<FieldFilter>) filters) {
            list.add(filter.toMap());
        }
        return list;
    }

    public static FieldFilterList fromMapList(List mapList) {
        List filters = new ArrayList();

        // A null mapList throws, and every element must be a Map.
        for (Map map : (List<Map>) mapList) {
            filters.add(FieldFilter.fromMap(map));
        }

        return new FieldFilterList(filters);
    }

    // -- Convenience methods ------------------------------------

    /**
     * Access to backing list
     *
     * @param index of desired element
     * @return FieldFilter matching index
     */
    public FieldFilter get(int index) {
        return (FieldFilter) filters.get(index);
    }
    
    public void removeAt(int index){
        // Throws IndexOutOfBoundsException outside 0..size-1.
        filters.remove(index);
    }

    /**
     * Adds a new filter to the list
     * @param el to add
     */
    public void add(FieldFilter el) {
        filters.add(el);
    }

    /**
     * Tests whether the list is empty
     *
     * @return true if the list is empty
     */
    public boolean isEmpty() {
        return filters.isEmpty();
    }

    /**
     * Gets the size of the list
     *
     * @return size of list
     */
    public int size() {
        return filters.size();
    }
    
    public void clear(){
        filters.clear();
    }

    /**
     * Removes a filter by value
     *
     * @param obj the value of a possible element in the list
     */
    public void remove(Object obj) {
         // Only the first instance that is the same object is removed. An equal but distinct
         // FieldFilter stays.
         for(int i= 0; i < filters.size(); i++){
             // Compare by reference rather than with equals
             if(filters.get(i) == obj){
                 filters.remove(i);
                 break;
             }
         }
    }

    /**
     * Tests whether a node in the document hierarchy should be ignored
     *
     * @param node   node to test
     * @return       Whether the node should be ignored
     */
    public boolean matches(DocumentNode node) {
        if(node == null)
            return false;
        return matchesPath(node.getPathString());
    }

    /**
     * Tests whether a node in the document hierarchy should be ignored
     *
     * @param searchString Path string of node to test (dot notation).
     *                     e.g. a.b.c.d if searching for d nested under c,b,a
     * @return             Whether the node should be ignored
     */
    public boolean matchesPath(String searchString){
        for(FieldFilter field : (List<FieldFilter>) filters){
            if(field.matchType == FieldOccurrence.ANY_OCCURRENCE){
                int dotIndex, startIndex;

                boolean firstElement, lastElement, dotMatch;

                // Starting at -1 makes the first search begin at 0. Each later search resumes one
                // past the previous hit, so a whole-segment occurrence after a partial one is
                // still found.
                startIndex = -1;

                // Look for name in path string - must be at start of node name
                // Eg Match here ==> pinkFloats
                // No Match here =>    oldPinkFloatsNew
                while((startIndex = searchString.indexOf(field.fieldName, startIndex+1)) != -1){
                    // if it's the start and preceeded by a dot (or it's first field)
                    // return true
                    // if it's the end and followed by a dot (or it's last field)
                    // return true
                    firstElement = startIndex == 0;
                    // For fieldName "b": in "a.b.c" the hit at 2 has '.' on both sides and
                    // matches. In "a.bc" the hit at 2 is followed by 'c' and does not. A dotted
                    // name such as "b.c" matches inside "a.b.c.d".
                    lastElement  = (startIndex + field.fieldName.length()) >= searchString.length();

                    dotIndex = startIndex-1;
                    dotMatch = firstElement || searchString.charAt(dotIndex) == '.';
                    
                    dotIndex = startIndex + field.fieldName.length();
                    dotMatch = dotMatch && ( lastElement ||(dotIndex < searchString.length() && searchString.charAt(dotIndex) == '.'));

                    if(dotMatch)
                        return true;
                }

            } else {
                // Any other match type needs the whole path to equal fieldName, e.g. "a.b" matches
                // "a.b" but not "x.a.b".
                if(field.fieldName.equals(searchString))
                    return true;
            }
        }
        return false;
    }

    /**
     * Support iteration over contained filters
     * @return Iterator of field filters
     */
    @Override
    public Iterator<FieldFilter> iterator() {
        return filters.iterator();
    }

    // -- Serialization helpers ----------------------------------
    
    public static void registerConverters(XStream xstream){
        
        try{
            
            // Stores filters under the element name "ey". If the field is renamed, the lookup fails
            // and the error is only logged.
            xstream.aliasField("ey", FieldFilterList.class, FieldFilterList.class.getDeclaredField("filters").getName());
            
        } catch (NoSuchFieldException e){
            Logger.error(e, "Field not found");
        }
        
    }
}
