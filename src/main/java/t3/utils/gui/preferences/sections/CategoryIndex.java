/*
 * Holds a forest of category nodes and a keyword index over them for the preferences search.
 * findByCategory walks the trees breadth-first from the roots, while addKeywords and
 * removeKeywords keep a map from each keyword to the nodes it tags, which search scans by
 * substring. The two structures are independent, so a node can be indexed without being reachable
 * from the roots.
 */
package t3.utils.gui.preferences.sections;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CategoryIndex
{
    /**
     * Each keyword maps to a non-empty set of nodes, because removeKeywords deletes a key once its
     * set empties.
     */
    private Map<String, Set<CategoryNode>> keywordIndex = new HashMap<>();
    private Set<CategoryNode> roots;
    
    public CategoryIndex(Set<CategoryNode> roots)
    {
        this.roots = roots;
    }
    

    public CategoryNode findByCategory(Section category)
    {
        // ArrayDeque.pop takes from the head and addAll appends to the tail, so nodes are visited
        // level by level and the first equal category found wins; null is returned if none
        // matches.
        Deque<CategoryNode> queue = new ArrayDeque<>(roots);
        while (!queue.isEmpty())
        {
            CategoryNode next = queue.pop();
            if (next.getCategory().equals(category))
            {
                return next;
            }
            if (next.hasChildren())
            {
                queue.addAll(next.getChildren());
            }
        }
        return null;
    }

    
    public Set<CategoryNode> getRoots()
    {
        return roots;
    }


    public void addKeywords(CategoryNode category, String... keywords)
    {
        for (String keyword : keywords)
        {
            if (keywordIndex.containsKey(keyword))
            {
                keywordIndex.get(keyword).add(category);
            }
            else
            {
                Set<CategoryNode> newset = new HashSet<>();
                newset.add(category);
                keywordIndex.put(keyword, newset);
            }
        }
    }
    
    
    public void removeKeywords(CategoryNode category, String... keywords)
    {
        for (String keyword : keywords)
        {
            if (keywordIndex.containsKey(keyword))
            {
                Set<CategoryNode> nodes = keywordIndex.get(keyword);
                nodes.remove(category);
                if (nodes.isEmpty())
                {
                    keywordIndex.remove(keyword);
                }
            }
        }
    }
    
    
    public Set<CategoryNode> search(String term)
    {
        Set<CategoryNode> set = new HashSet<>();
        for (String key : keywordIndex.keySet())
        {
            // Only the term is lowered: a stored key "dark theme" matches the term "THEME", and an
            // empty term matches every key.
            if (key.contains(term.toLowerCase()))
            {
                set.addAll(keywordIndex.get(key));
            }
        }
        return set;
    }

}
