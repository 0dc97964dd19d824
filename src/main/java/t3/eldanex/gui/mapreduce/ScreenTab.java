/*
 * A base panel that puts itself into a new, non-closable tab item of the given tab host and uses a
 * grid layout that fills the item. getTitle() is called during this constructor, before any
 * subclass constructor has run, so overrides must not rely on fields that subclass constructors
 * set. close() disposes the tab item.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.TabHost;
import t3.utils.swt.panels.ContentPanel;

/**
 * A panel that is shown as its own tab in the parent tab folder.
 */
public abstract class ScreenTab extends ContentPanel {
	protected CTabItem tabItem;

	public ScreenTab(TabHost parent) {
		super(parent, 0);
		setLayout(GridLayoutBuilder.builder().build());
		setLayoutData(GridDataBuilder.builder().fill(true, true).build());
		tabItem = DisplayUtils.tabItem(parent, 0);
		tabItem.setShowClose(false);
		tabItem.setControl(this);
		tabItem.setText(getTitle());

	}

	public abstract String getTitle();

	public void onActivated(boolean state) {
	}

	public void close() {
		tabItem.dispose();
	}

	@Override
	public void refreshDisplay() {
	}

}
