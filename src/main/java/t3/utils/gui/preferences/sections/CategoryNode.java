/*
 * Tree node pairing a Section with its settings page; the full constructor sets itself as parent
 * of each child, so trees are built bottom-up, children first.
 */
package t3.utils.gui.preferences.sections;

import java.util.Collections;
import java.util.List;

import t3.utils.gui.license.SectionPage;

public class CategoryNode
{
    private Section category;
    private SectionPage page;
    private CategoryNode parent;
    private List<CategoryNode> children;
    
    public CategoryNode(Section category, SectionPage contents)
    {
        // Collections.emptyList is immutable, so a leaf built here can never gain children through
        // getChildren.
        this(category, contents, Collections.emptyList());
    }
    
    public CategoryNode(Section category, SectionPage contents, List<CategoryNode> children)
    {
        this.category = category;
        this.page = contents;
        this.parent = null;
        
        for (CategoryNode child : children)
            child.setParent(this);
        // The caller's list is kept as it is, not copied.
        this.children = children;        
    }
    
    public Section getCategory()
    {
        return category;
    }

    public String getName()
    {
        return category.getCategoryName();
    }
    
    public String getDisplayString()
    {
        return category.getDisplayString();
    }
    
    public SectionPage getPage()
    {
        return page;
    }
    
    public boolean hasChildren()
    {
        // Also guards against a null list passed to the full constructor.
        return children != null && !children.isEmpty();
    }
    
    public List<CategoryNode> getChildren()
    {
        return children;
    }
    
    public boolean hasParent()
    {
        return parent != null;
    }
    
    public CategoryNode getParent()
    {
        return parent;
    }
    
    public void setParent(CategoryNode node)
    {
        parent = node;
    }

}
