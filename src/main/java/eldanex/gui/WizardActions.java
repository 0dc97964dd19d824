/*
 * Starts export, import, migration, masking and task features for the active document.
 * executeActionFor chooses collection statistics from the tree selection or from the active
 * CollectionTab. executeAction then refuses when the shell is disposed or checkAllowed fails, and
 * otherwise hands the feature to a simple import runner or to a stateful runner that reports
 * whether its UI opened. The import wizard feeds its chosen task into this path, and the export
 * wizard runs an export task or defers to the tree. Data masking and tasks open tabs in the
 * document's tab folder.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPanel;
import t3.tasks.ImportFolder;
import t3.datamasking.Notification;
import app.sharing.ui.ExportFeature;
import app.sharing.ui.SharingTree;
import t3.tasks.ui.TasksPanel;
import t3.utils.AppInfo;
import t3.utils.Selections.CollectionStatistics;
import t3.utils.Feature;
import t3.utils.analytics.Analytics;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionGuards;
import t3.utils.connman.ConnectionInfo;
import t3.utils.docsview.DocumentsView;
import t3.utils.export.importing.ImportSettings;
import t3.utils.export.importing.ImportWizardModel;
import t3.utils.export.ui.wizard.ExportWizardModel;
import t3.utils.export.wizard.pages.ExportWizardDialog;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.tree.StatsNode;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.tabs.CollectionItem;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.widgets.tabs.ImageLoader;
import t3.utils.editor.tabs.EditorTabFolder;

public final class WizardActions {

	private WizardActions() {
	}

	/**
	 * Captures the active document before the dialog opens. Only a return of 0 from open() acts:
	 * EXPORT and INTELLISHELL_SCRIPT go to their own openers, and any other feature goes to
	 * openFeatureFor.
	 */
	static void openActionDialog(Shell shell) {
		ImageLoader image = EditorTabFolder.forShell(shell)
				.activeDocument();
		SharingTree dialog = new SharingTree(shell);

		if (dialog.open() == 0) {
			ExportFeature feature = dialog.getSelectedFeature();

			if (feature.equals(ExportFeature.EXPORT)) {
				AppWindow.instance()
						.openExport(image);
			} else if (feature.equals(ExportFeature.INTELLISHELL_SCRIPT)) {
				AppWindow.instance()
						.openIntelliShellScript(image);
			} else {
				AppWindow.instance()
						.openFeatureFor(feature, image);
			}
		}
	}

	/**
	 * Returns whether the feature's UI opened. The shell and permission checks run before any
	 * ActionContext is built, so a refused feature creates nothing.
	 */
	static boolean executeAction(AppWindow appWindow, ExportFeature feature, CollectionStatistics stats,
								 ImageLoader image) {
		if (AppWindow.getShell()
				.isDisposed()) {
			return false;
		}

		// The item may be null when the folder holds no ItemTarget; checkAllowed then treats the
		// context as not being a collection.
		if (!checkAllowed(appWindow, stats, feature, (ItemTarget) appWindow.findItem(image.getFolder(), ItemTarget.class))) {
			return false;
		}

		ActionContext ctx = ActionContext.create(appWindow, stats, image);
		boolean      opened;

		switch (feature) {
			case JSON_IMPORT:
			case CSV_IMPORT:
			case COLLECTION_IMPORT:
			case SQL_IMPORT:
			case BSON_ARCHIVE_IMPORT:
			case BSON_FOLDER_IMPORT:
				opened = runSimpleAction(feature, ctx);
				break;
			case MIGRATION_FROM_SQL:
			case MIGRATION_TO_SQL:
			case DCS:
			case RESCHEMA:
			case DATA_MASKING:
				opened = runStatefulAction(feature, ctx, stats);
				break;
			// Features outside both groups are not started here but still report true.
			default:
				opened = true;
				break;
		}

		return opened;
	}

	/**
	 * Only SQL import passes on its runner's result; every other case here reports true whatever
	 * its runner does.
	 */
	private static boolean runSimpleAction(ExportFeature feature, ActionContext ctx) {
		switch (feature) {
			case JSON_IMPORT:
				TaskRunner.runJsonImport(new JsonImportTask(ctx.appWindow(), ctx.connection(),
						ctx.database(), ctx.collection(), ctx.image()));
				break;
			case CSV_IMPORT:
				TaskRunner.runCsvImport(ctx.dataSource());
				break;
			case COLLECTION_IMPORT:
				TaskRunner.runCollectionImport(ctx.dataSource());
				break;
			case SQL_IMPORT:
				return TaskRunner.runSqlImport(new SqlImportTask(ctx.appWindow(), ctx.connection(),
						ctx.database(), ctx.collection(), ctx.image()));
			case BSON_ARCHIVE_IMPORT:
				TaskRunner.runBsonArchiveImport(ctx.dataSource());
				break;
			case BSON_FOLDER_IMPORT:
				TaskRunner.runBsonFolderImport(ctx.appWindow(), new ImportFolder("", ctx.path()), ctx.image());
				break;
			default:
				break;
		}

		return true;
	}

	private static boolean runStatefulAction(ExportFeature feature, ActionContext ctx, CollectionStatistics stats) {
		boolean opened;

		switch (feature) {
			case MIGRATION_FROM_SQL:
				opened = TaskRunner.runMigrationFromSql(ctx.appWindow(), ctx.path(), ctx.database(), ctx.image());
				break;
			case MIGRATION_TO_SQL:
				opened = runMigrationToSql(ctx);
				break;
			case DCS:
				opened = runDcs(ctx);
				break;
			case RESCHEMA:
				opened = runReschema(ctx);
				break;
			case DATA_MASKING:
				opened = runDataMasking(ctx, stats);
				break;
			default:
				opened = true;
				break;
		}

		return opened;
	}

	/**
	 * The second element of the explicit targets is taken as the table list; with no explicit
	 * targets, an empty list is sent.
	 */
	private static boolean runMigrationToSql(ActionContext ctx) {
		Pair targets     = ctx.explicitTargets();
		List tablesInfo = (null != targets) ? (List) targets.getSecond() : Collections.emptyList();

		return TaskRunner.runMigrationToSql(ctx.appWindow(), ctx.connection(), tablesInfo, ctx.image());
	}

	private static boolean runDcs(ActionContext ctx) {
		List selectedItems = ctx.treeBuilder().getSelectedItems();
		// A node is passed only when exactly one item is selected, and that item must be a
		// StatsNode; zero or several items give null.
		StatsNode node = (1 == selectedItems.size()) ? (StatsNode) selectedItems.get(0) : null;

		return TaskRunner.runDcs(ctx.appWindow(), ctx.connection(), node, ctx.image());
	}

	/**
	 * Only the first pair of the explicit target list is used, as database and collection names:
	 * for [(db1, users), (db2, logs)] it reschemas db1.users. An absent or empty list falls back
	 * to the context's own database and collection.
	 */
	private static boolean runReschema(ActionContext ctx) {
		Pair targets = ctx.explicitTargets();

		if (null != targets && !((List) targets.getSecond()).isEmpty()) {
			Pair pair = (Pair) ((List) targets.getSecond()).get(0);
			boolean opened = TaskRunner.runReschema(ctx.connection(), (String) pair.getFirst(),
					(String) pair.getSecond(), ctx.image());

			return opened;
		} else {
			return TaskRunner.runReschema(ctx.connection(),
					ctx.database(), ctx.collection(), ctx.image());
		}
	}

	/**
	 * A focused tree supplies the connection and targets from the tree; otherwise the collection
	 * statistics do.
	 */
	private static boolean runDataMasking(ActionContext ctx, CollectionStatistics stats) {
		Pair info = ctx.treeBuilder().isTreeFocused()
				? getConnectionInfo(ctx)
				: getConnectionInfoFrom(stats);

		return openDataMasking(ctx.appWindow(),
				(Connection) info.getFirst(), (List) info.getSecond(),
				ctx.image());
	}

	/**
	 * Explicit targets are returned unchanged. Failing those, the first selected item, which must
	 * be a StatsNode, gives the connection with an empty target list; an empty selection gives a
	 * null connection.
	 */
	static Pair getConnectionInfo(ActionContext ctx) {
		Pair targets = ctx.explicitTargets();

		if (null != targets) {
			return targets;
		}

		List list = ctx.treeBuilder().getSelectedItems();
		Connection connection = list.isEmpty() ? null : ((StatsNode) list.get(0)).getConnection();

		return Pair.create(connection, new ArrayList<>());
	}

	/**
	 * Null stats give a null connection and an empty list; otherwise the list holds one (database,
	 * collection) pair.
	 */
	static Pair getConnectionInfoFrom(CollectionStatistics stats) {
		List connectionInfo = new ArrayList<>();
		Connection connection = (null != stats) ? stats.connection : null;

		if (null != stats) {
			connectionInfo.add(Pair.create(stats.databaseName, stats.collectionName));
		}

		return Pair.create(connection, connectionInfo);
	}

	/**
	 * Stats come from the tree selection when the tree is focused or the window is dirty.
	 * Otherwise they come from the active item when it is exactly a CollectionTab, and from the
	 * tree selection in every remaining case.
	 */
	static boolean executeActionFor(AppWindow appWindow, ExportFeature feature, ImageLoader image) {
		if (AppWindow.getShell()
				.isDisposed()) {
			return false;
		}

		// Null when the folder holds no ItemTarget, which sends the else branch below to the tree
		// selection.
		ItemTarget          item      = (ItemTarget) appWindow.findItem(image.getFolder(), ItemTarget.class);
		ConnectionTreeMenuBuilder connectionTree = appWindow.getNavigator()
				.getConnectionTree();
		CollectionStatistics stats;

		// Example: with the tree unfocused, a clean window and an active plain CollectionTab,
		// stats describe that tab's connection, database and collection; a dirty window uses the
		// tree selection even then.
		if (connectionTree.isTreeFocused() || appWindow.isDirty()) {
			stats = connectionTree.getSelectionInfo();
		} else {
			// getClass().equals excludes subclasses of CollectionTab.
			stats = (null != item && item.getClass()
					.equals(CollectionTab.class)) ? new CollectionStatistics(item.getConnection(),
					item.getDatabaseName(), item.getCollectionName()) : connectionTree.getSelectionInfo();
		}

		return executeAction(appWindow, feature, stats, image);
	}

	/**
	 * Returns true at once for features that ignore read-only. Otherwise it builds a ReadOnlyState
	 * in which every flag is false unless the item is exactly a CollectionTab, asks
	 * ReadOnlyChecker for a verdict and lets checkReadOnlyLock show any dialog.
	 */
	static boolean checkAllowed(AppWindow appWindow, CollectionStatistics stats, ExportFeature feature, ItemTarget item) {
		if (feature.ignoreReadOnly()) {
			return true;
		}

		boolean isInCollection = null != item && item.getClass()
				.equals(CollectionTab.class);
		// Short-circuit evaluation means the protection lookup runs only for a collection tab that
		// is not read-only by default.
		boolean readLocked = isInCollection && !item.isReadOnlyByDefault()
				&& ReadOnlyChecker
						.isProtected(stats, item.getConnection(), item.getDatabaseName(),
								item.getCollectionName());
		ReadOnlyState state = new ReadOnlyState(isInCollection, isInCollection && item.isIdProjectedOut(),
				isInCollection && item.isReadOnlyByDefault(), readLocked);
		// The write-lock test is handed over as a supplier, so it runs only if the checker asks
		// for it.
		ReadOnlyResult result = ReadOnlyChecker.check(state, feature.ignoreIdFieldProjectedOut(),
				() -> isWriteLocked(stats));

		return checkReadOnlyLock(result, feature, item);

	}

	/**
	 * A read-only connection blocks export unless the tree selection passes SelectionChecks. With
	 * the tree unfocused and a clean window, a DocumentsView source is activated instead, and any
	 * other source gets an export-only wizard. In the remaining cases the tree exports its
	 * selection.
	 */
	static void exportCollection(AppWindow appWindow, ImageLoader image) {
		EditorTabFolder   tabFolder      = image.getFolder();
		Control           dataSource     = tabFolder.documentSource();
		ConnectionInfo readOnly       = connectionOf(dataSource);
		ConnectionTreeMenuBuilder connectionTree = appWindow.getNavigator()
				.getConnectionTree();

		if (ConnectionGuards.isReadOnlyConnection(readOnly) && !SelectionChecks
				.isAllowed(connectionTree.getSelectedItems())) {
			ConnectionGuards.showReadOnlyDialog(AppWindow.getShell());

			return;
		}

		if (!connectionTree.isTreeFocused() && !appWindow.isDirty()) {
			if (dataSource instanceof DocumentsView) {
				((DocumentsView) dataSource).activate();

				return;
			}

			ExportWizardModel target = new ExportWizardModel();
			ExportWizardDialog  wizard = new ExportWizardDialog(image.getShell(), target,
					Set.of(ExportFeature.EXPORT));
			int          openAction = wizard.open();

			// Exit code 0 runs the export with the wizard's items and format, 1 does nothing, and
			// any other code shows the wizard's notification in the tab folder.
			if (openAction == 0) {
				TaskRunner.run(new ExportTask(appWindow, target.getExportItems(), target.getExportFormat(),
						"T3WizardDialog", image));
			} else if (1 != openAction) {
				NotificationCenter.instance().show(tabFolder, (Notification) wizard.getNotification());
			}

			return;
		}

		connectionTree.exportSelected();
	}

	static void importCollection(AppWindow appWindow, ImageLoader image) {
		ConnectionTreeMenuBuilder     connectionTree = appWindow.getNavigator().getConnectionTree();
		ImportWizardModel model          = new ImportWizardModel();
		ExportWizardDialog       wizard           = new ExportWizardDialog(image.getShell(), model, Set
				.of(ExportFeature.JSON_IMPORT, ExportFeature.CSV_IMPORT,
						ExportFeature.SQL_IMPORT, ExportFeature.BSON_ARCHIVE_IMPORT,
						ExportFeature.BSON_FOLDER_IMPORT, ExportFeature.COLLECTION_IMPORT));
		// Focus is read before the wizard opens because executeActionFor reads it again
		// afterwards. If the tree had focus before but not after, its selection is used directly,
		// so the import still targets the tree.
		boolean            isFocused      = connectionTree.isTreeFocused();
		int           exitCode       = wizard.open();

		if (exitCode == 0) {
			ImportSettings settings = model.getSettings();
			if (!connectionTree.isTreeFocused() && isFocused) {
				executeAction(appWindow, settings.getTaskType(), connectionTree.getSelectionInfo(), image);
			} else {
				executeActionFor(appWindow, settings.getTaskType(), image);
			}
		} else if (exitCode != 1) {
			wizard.getNotification().showIn(image.getFolder());
		}
	}

	/**
	 * Returns false when the feature is disabled, before anything is logged. Otherwise it logs the
	 * opening, adds a closable tab holding a new masking panel, refreshes the window and returns
	 * true.
	 */
	public static boolean openDataMasking(AppWindow appWindow, Connection connection, List connectionInfo,
								   ImageLoader image) {
		if (!AppInfo.isFeatureEnabled(AppWindow.getShell(), Feature.DATA_MASKING)) {
			return false;
		}

		Analytics.INSTANCE.logDataMaskingOpened();
		EditorTabFolder    tabFolder = image.getFolder();
		EditorTab tab       = tabFolder.newTab(image);
		tab.setShowClose(true);
		tab.setText("Data Masking");
		tab.setControl(MaskingPanel.create(image, tab, connection, connectionInfo));
		tabFolder.addTab(tab);

		WindowRefresher.refresh(appWindow, AppWindow.getShell());

		return true;
	}

	/**
	 * Returns null when tasks are disabled or AppWindow.isTasksOpen reports true for this folder.
	 * A tab found by findTab is selected, its shell is brought to the front and its panel is
	 * returned; only when none is found is a new tab created.
	 */
	static TasksPanel openTasks(AppWindow appWindow, ImageLoader image) {
		if (!AppInfo.isFeatureEnabled(AppWindow.getShell(), Feature.TASKS)) {
			return null;
		}

		EditorTabFolder tabFolder = image.getFolder();
		if (AppWindow.isTasksOpen(tabFolder)) {
			return null;
		}

		Pair pair = AppWindow.findTab(TasksPanel.class);
		if (null != pair) {
			((EditorTab) pair.getFirst()).getTabFolder()
					.setSelection((CTabItem) pair.getFirst());
			DisplayUtils.bringToFront(((TasksPanel) pair.getSecond())
					.getShell());

			return (TasksPanel) pair.getSecond();
		}

		EditorTab tab = tabFolder.openTab(image, false);
		tab.setShowClose(true);
		tab.setText("Tasks");
		TasksPanel panel = TasksPanel.create(image);
		tab.setControl(panel);
		tabFolder.addTab(tab);

		return panel;
	}

	/**
	 * Returns null for controls that are not a CollectionItem and for views without a connection.
	 * The read-only guard then receives null.
	 */
	private static ConnectionInfo connectionOf(Control control) {
		if (control instanceof CollectionItem) {
			CollectionItem view = (CollectionItem) control;

			if (null != view.getConnection()) {
				return view.getConnection().getInfo();
			}
		}

		return null;
	}

	/**
	 * Maps the checker's verdict to a dialog; the id-excluded case also locks the item read-only
	 * first. Any verdict not listed is allowed.
	 */
	private static boolean checkReadOnlyLock(ReadOnlyResult result, ExportFeature feature, ItemTarget item) {
		boolean allowed;

		switch (result) {
			case BLOCKED_ID_EXCLUDED:
				item.lockReadOnly();
				ErrorDialogs.showError(AppWindow.getShell(), "Read-Only Lock",
						String.format("This collection is set to read-only by default as document id is projected out, %s is not allowed.",
								feature.getDescription()));
				allowed = false;
				break;

			case BLOCKED_READ_ONLY:
				ErrorDialogs.showError(AppWindow.getShell(), "Read-Only Lock", String
						.format("Read-only lock has been enabled, %s is not allowed.",
								feature.getDescription()));
				allowed = false;
				break;

			case BLOCKED_READ_LOCK:
				ConnectionGuards.showReadLockDialog(AppWindow.getShell(), feature.getDescription());
				allowed = false;
				break;

			default:
				allowed = true;
		}

		return allowed;

	}

	/**
	 * A missing stats object, connection or connection info counts as not write-locked.
	 */
	static boolean isWriteLocked(CollectionStatistics stats) {
		if ((null == stats) || (null == stats.connection)) {
			return false;
		}

		ConnectionInfo info = stats.connection.getInfo();
		
		return (null != info) && info.isWriteLocked();
	}

}
