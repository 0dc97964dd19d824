/*
 * Read-only view over validation errors, queried by type or subject.
 */
package t3.utils.al.validation;

import java.util.List;

public interface Issues {
    List getErrors();
    List filterByClass(Class query);
    List filterByKey(Object key);
    boolean isEmpty();
    boolean hasErrors();
    boolean lacksKey(Object field);
    boolean hasKey(Object key);
}
