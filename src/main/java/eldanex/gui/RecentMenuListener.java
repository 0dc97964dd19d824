package eldanex.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.sharing.model.Ownership;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.ButtonKind;

/**
 * Refills the {@link Menu} each time it is shown with the last 10 entries,
 * followed by an entry to open the Query Manager where the shell has one.
 */
class RecentMenuListener extends MenuAdapter
{
	final Menu menu;
	final Shell shell;
	final RecentMenuOwner owner;
	
	RecentMenuListener(RecentMenuOwner owner, Menu menu, Shell shell)
	{
		this.owner = owner;
		this.menu = menu;
		this.shell = shell;
	}

	public @Override void menuShown(MenuEvent e)
	{
		// Old items are disposed first so each showing rebuilds the menu from scratch. Without
		// this, entries would pile up every time the menu opens.
		final MenuItem[] menuItems = menu.getItems();
		for(MenuItem menuItem : menuItems)
			menuItem.dispose();

		// Static items always come first. Recent entries and the Query Manager entry follow them.
		owner.addStaticItems(menu);
		
		// At most 10 entries are shown. With an empty history the separator below is still added,
		// but no entries follow it.
		final List<Ownership> recentConnectionItems = owner.connectionHistory.getRecent().stream().limit(10L).toList();
		MenuSeparators.add(menu);
		final Menu connectionsMenu = menu;
		recentConnectionItems.forEach(connectionDescriptor -> {
			final MenuItem menuItem = new MenuItem(connectionsMenu, SWT.NONE);
			menuItem.setText(connectionDescriptor.getLabel());
			menuItem.setImage(IconLoader.getImage(connectionDescriptor.getIcon()));
			menuItem.addSelectionListener(new SelectionSource(this, connectionDescriptor));
		});

		// only offered when the shell has an editor tab folder
		if (EditorTabFolder.fromShell(shell) != null) 
		{
			MenuSeparators.add(menu);
			t3.utils.gui.TextMenuItem mi = new t3.utils.gui.TextMenuItem(menu, SWT.NONE);
			mi.setText("Open Query Manager");
			mi.setImage(IconLoader.getImage(ButtonKind.OpenQueryManager));
			mi.addSelectionListener(new OpenQueryManagerListener(this));
		}
	}  // of menuShown
}
