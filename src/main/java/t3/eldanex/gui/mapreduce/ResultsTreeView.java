/*
 * A document view for job results, tied to the main window. Before its content is prepared, it
 * adds a details button to its container. Each row it shows gets the window's item filter applied.
 * Activating it refreshes the editor's results and sets the results stage.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.Feature;
import t3.utils.ResultRow;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.MenuOptions;
import t3.utils.Formatter;
import t3.utils.gui.EditorStage;
import t3.utils.prefs.Preferences;

class ResultsTreeView extends DocsView {
		final MainWindow window;

		ResultsTreeView(MainWindow window, Composite container, MenuOptions viewOptions, Formatter formatter, Connection connection,
				Preferences settings, Feature f) {
			super(container, viewOptions, formatter, connection, settings, f);
			this.window = window;
		}

		@Override
		protected void prepareContent() {
			window.detailsAdder.accept(container);
			super.prepareContent();
		}

		@Override
		public void setItem(ResultRow item, boolean force) {
			if (item != null) {
				// A null row skips filtering but is still passed to the base class, which handles
				// the empty case.
				item.applyFilter(window.getItemFilter());
			}
			super.setItem(item, force);
		}

		@Override
		protected void clearContent() {
			// do nothing
		}
		
		@Override
		protected void buildContextMenu(Menu menu, MenuOptions options) {
			// Only the name, date, size, type, path, hash, tags and summary toggles are copied
			// from the caller; extra, count and score are always turned off for the results menu.
			MenuOptions newOptions = new MenuOptions(true);
			newOptions.setShowName(options.getShowName());
			newOptions.setShowDate(options.getShowDate());
			newOptions.setShowSize(options.getShowSize());
			newOptions.setShowType(options.getShowType());
			newOptions.setShowPath(options.getShowPath());
			newOptions.setShowHash(options.getShowHash());
			newOptions.setShowTags(options.getShowTags());
			newOptions.setShowSummary(options.getShowSummary());
			
			newOptions.setShowExtra(false);
			newOptions.setShowCount(false);
			newOptions.setShowScore(false);
			super.buildContextMenu(menu, newOptions);
		}
		
		@Override
		public void activateResults() {
			super.activateResults();
			window.screen.updateResults();
			window.screen.stage = EditorStage.RESULTS_TAB;
		}

	}
