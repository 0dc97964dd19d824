/*
 * Three callbacks: a rename gives both names, and a deletion gives all removed names in one list.
 */
package t3.eldanex.gui.listeners;

import java.util.List;

/**
 * Hears about the stored functions of a database being added, renamed or deleted.
 */
public interface ItemListener {

    void onItemAdded(String name);

    void onItemRenamed(String oldName, String newName);

    void onItemsDeleted(List<String> names);
}
