package t3.utils.ui.panes;

import t3.utils.widgets.tabs.ImageLoader;

/**
 * The pane in which collections open: the tab area of the window that is active.
 */
public record ActiveCollection(ImageLoader tabs) {
}
