/*
 * Receives, with a flag for whether the tab is selected, the tabs a tree stands for or the text it
 * shows while empty.
 */
package t3.eldanex.gui.common;

import t3.utils.editor.tabs.model.TabInfo;

/**
 * A tree shown in a tab, told the tabs it stands for and the message it shows while empty.
 */
public interface TabHost {

    void setTabs(boolean isSelected, TabInfo... tabs);

    void setEmptyMessage(boolean isSelected, String text);
}
