/*
 * Settings page that shows a description above a column of links, one per child category. Clicking
 * a link hands its node to selectionHandler through a CategoryLinkListener, and both the
 * description and each link are registered as search entries, name paired with control. When a
 * jdbcHandler is given, the JDBC drivers link instead gets a refresh callback that hides or shows
 * it, and its search entry, according to the application's limited mode.
 */
package t3.utils.gui.preferences.sections;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.AppInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.license.SectionPage;

/**
 * LinkSectionPanel displays a descriptive label, with a vertical list of links beneath it. Each link leads to another section.
 *
 */
public class LinkSectionPanel extends SectionPage
{
    private String description;
    private List<CategoryNode> categories = new ArrayList<>();
    /**
     * Package-private so CategoryLinkListener can call it.
     */
    Consumer<CategoryNode> selectionHandler;
    private Consumer<Runnable> jdbcHandler;

    /**
     * LinkSectionPanel's constructor.
     *
     * @param parent the parent Composite.
     * @param description descriptive text to be shown.
     * @param selectionHandler called with the category of a selected link.
     * @param categories categories to be shown as links.
     */
    public LinkSectionPanel(Composite parent, String description,  Consumer<CategoryNode> selectionHandler, List<CategoryNode> categories)
    {
        this(parent, description, selectionHandler, categories, null);
    }

    public LinkSectionPanel(Composite parent, String description,  Consumer<CategoryNode> selectionHandler, List<CategoryNode> categories, Consumer<Runnable> jdbcHandler)
    {
        super(parent);
        this.description = description;
        // Copied into the panel's own list, so later changes to the caller's list do not alter the
        // links built.
        this.categories.addAll(categories);
        this.selectionHandler = selectionHandler;
        this.jdbcHandler = jdbcHandler;
    }

    @Override
    protected void createContents(Composite parent)
    {
        // setup main panel where contents will be added into
        content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.createDefault().margins(20, 10).spacing(25, 0).build());
        content.setLayoutData(GridDataBuilder.create().grab(true, true).align(4, 4).build());
        
        Composite leadComposite = new Composite(content, SWT.NONE);
        leadComposite.setLayout(GridLayoutBuilder.createDefault().spacing(5, 5).build());
        leadComposite.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

        Composite linkList = new Composite(content, SWT.NONE);
        linkList.setLayout(GridLayoutBuilder.createDefault().margins(5, 5).spacing(5, 5).build());
        linkList.setLayoutData(GridDataBuilder.create().grab(false, true).align(4, 4).build());

        // The lead label is built inside the supplier that registers it, keyed by the description
        // text.
        addSearchEntry(() -> 
        {
            Label lead = new Label(leadComposite, SWT.WRAP);
            lead.setText(description);
            lead.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
            return new Pair(description, lead);
        });

        for (final CategoryNode category : categories)
        {
            Link label = new Link(linkList, SWT.NONE);
            String categoryName = category.getName();
            // The link's text and href are both the category name.
            label.setText("<a href=\"" + categoryName + "\">" + categoryName + "</a>");
            label.setLayoutData(GridDataBuilder.create().build());
            
            
            final Pair<String, Control> entry = new Pair(categoryName, label);
            label.addSelectionListener(new CategoryLinkListener(this, category));
            
            // In this branch the link's search entry is managed by updateLink rather than added
            // once: the callback given to the handler reruns it later, and the direct call sets
            // the initial state.
            if (jdbcHandler != null && category.getName() == SettingsSection.JDBC_DRIVERS.getCategoryName())
            {
                jdbcHandler.accept(() -> this.updateLink(entry, label));
                updateLink(entry, label);
            }
            else
            {
                addSearchEntry(() -> entry);
            }
        }
        
        // trailing empty link below the last one
        new Link(linkList, SWT.NONE);
    }


    private void updateLink(Pair<String, Control> entry, Link label)
    {
        // True in limited mode, where the link is hidden: excluding it from GridData and hiding it
        // lets the column close up, and removing its search entry keeps searches from pointing at
        // an invisible control.
        boolean visible = AppInfo.getInstance().isLimited();
        if (visible)
        {
            removeSearchEntry(() -> entry);
        }
        else
        {
            addSearchEntry(() -> entry);
        }
        
        ((GridData)label.getLayoutData()).exclude = visible;
        label.setVisible(!visible);
        
        // Laying out all descendants makes the change in exclusion take effect at once.
        content.layout(true, true);
    }


    @Override
    protected void refreshContent()
    {
        // NOOP
    }


    @Override
    public void activate()
    {
        // refreshContent is empty, so activating the page changes nothing; after createContents
        // the links change only through the JDBC callback.
        refreshContent();
    }
    
}
