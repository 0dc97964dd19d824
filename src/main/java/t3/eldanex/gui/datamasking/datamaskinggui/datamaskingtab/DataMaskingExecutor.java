/*
 * Starts a data masking run as one Tasks-tab task per masking unit. runMasking first claims the
 * run id in RunningJobRegistry and rejects the run if that fails. It then creates one task per
 * unit, and each task builds its transfer with createTransfer on the task's own thread. A shared
 * counter releases the run id after the last unit's task has ended, whether it succeeded or
 * failed. The indefinite flag chooses between a dialog and a log warning when the run is rejected,
 * and it is also passed on to connection authentication.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.AppWindow;
import eldanex.gui.TaskRunner;
import t3.core.DataMaskingRegistry;
import t3.datamasking.MaskingLimitGuard;
import t3.tasks.TaskRecord;
import t3.utils.AppDataPaths;
import t3.utils.AppInfo;
import t3.utils.PathUtils;
import t3.utils.analytics.UsageTracker;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsource.DatabaseDocumentSource;
import t3.utils.docsource.DocumentSource;
import t3.utils.export.WriteMode;
import t3.utils.jobs.transfer.RunningJobRegistry;
import t3.utils.jobs.transfer.target.CollectionTarget;
import t3.utils.query.command.CollectionRef;
import t3.utils.swt.DisplayUtils;
import t3.utils.transfer.TransferTask;

/**
 * Runs data masking units as transfer tasks.
 */
public class DataMaskingExecutor {

	/**
	 * Supplies the shell for the "already running" dialog. It is read once per run and handed to
	 * authentication.
	 */
	private final Supplier<Shell> shellSupplier;

	public DataMaskingExecutor(Supplier<Shell> shellSupplier) {
		this.shellSupplier = shellSupplier;
	}

	/**
	 * Executes masking transfers for the given units.
	 *
	 * @param run the run containing configuration
	 * @param units the units to mask
	 */
	public void startMasking(MaskingJob run, List<MaskingUnit> units, boolean indefinite) {
		// Only delegates to runMasking with the same arguments.
		runMasking(run, units, indefinite);
	}

	/**
	 * Starts one task of the Tasks tab per unit. Connections and authentication are handled on the
	 * task's thread.
	 */
	public void runMasking(MaskingJob run, List<MaskingUnit> units, boolean indefinite) {

		// Usage is logged before the running check, so rejected attempts are counted too.
		UsageTracker.INSTANCE.logDataMaskingExecuted(units);

		// Despite the name, this holds tryStart's result: false means the id could not be claimed,
		// and the run is rejected.
		boolean alreadyRunning = RunningJobRegistry.getInstance().tryStart(run.getId());

		if (!alreadyRunning) {
			if (!indefinite) {
				RunningJobRegistry.getInstance().showAlreadyRunning("Data Masking", "One or more units of this data masking are already running.", shellSupplier);
			} else {
				Logger.warn("Data Masking {} is already running", DataMaskingRegistry.getInstance().getName(run.getId()));
			}
			return;
		}

		// The shell is fetched on the calling thread, before the tasks start.
		Shell shell = shellSupplier.get();
		// Releases the run id once every unit's task has ended.
		AtomicInteger unfinished = new AtomicInteger(units.size());
		// Every unit calls this exactly once, either when its transfer cannot be built or after
		// the transfer finishes. With 3 units the third call brings the counter to 0 and frees the
		// run id.
		Runnable unitEnded = () -> {
			if (unfinished.decrementAndGet() == 0) {
				RunningJobRegistry.getInstance().finish(run.getId());
			}
		};
		String title = String.format("Data Masking - %s", DataMaskingRegistry.getInstance().getName(run.getId()));

		for (MaskingUnit unit : units) {
			// One log file per unit, named from the source collection and the unit's 1-based
			// position. For example, the second unit reading "users" logs to DM_users_unit_2.log.
			File logFile = PathUtils.ensureFile(AppDataPaths.resolve("DM_" + unit.getSourceCollection().getCollectionName() + "_unit_"
					+ (units.indexOf(unit) + 1) + ".log")).toFile();
			// The supplier runs when the task starts. If building the transfer throws, the counter
			// is still decremented before the exception is passed on to TaskRecord.
			TaskRecord t = TaskRecord.start(title, unit.getSourceCollection() + " to " + unit.getTargetCollection(), () -> {
				TransferTask task;
				try {
					task = createTransfer(run, unit, logFile, shell, indefinite);
				} catch (Exception e) {
					unitEnded.run();
					throw e;
				}
				// The job has three parts: the transfer runner, a progress text ("" until the
				// transfer has started, then the transferred size) and task::cancel for
				// cancelling.
				return TaskRecord.Job.of(() -> {
					try {
						String message = TaskRunner.runTransfer(task);
						// After a transfer, the connection tree is refreshed asynchronously on the
						// UI thread, since this code runs on the task's thread.
						DisplayUtils.asyncExec(AppWindow.getShell(), () -> AppWindow.getInstance().getNavigator().getConnectionTree().refreshAll(false));
						return message;
					} finally {
						// Runs in finally so that failed or cancelled transfers still count toward
						// releasing the run id.
						unitEnded.run();
					}
				}, () -> !task.isStarted() ? "" : String.valueOf(task.getTransferredSize()), task::cancel);
			});
			t.setLogFile(logFile.toPath());
		}
	}

	/**
	 * Connects the unit's source and target (authenticating them) and builds its masked transfer,
	 * logging to the log file.
	 */
	private static TransferTask createTransfer(MaskingJob run, MaskingUnit unit, File logFile, Shell shell, boolean indefinite) throws Exception {
		// The source connection is resolved, authenticated and connected before the target. A
		// missing connection or an authentication that returns null aborts with an exception
		// before any transfer exists.
		ConnectionManager c = ConnectionManager.getInstance();
		UUID from = run.getSourceConnectionId();
		UUID to = run.getTargetConnectionId();

		ConnectionInfo sourceInfo = c.getConnectionInfo(from);
		if (sourceInfo == null) throw new Exception("connection no longer exists");
		ConnectionInfo fromNode = c.authenticate(sourceInfo, shell, indefinite);
		if (fromNode == null) {
			throw new Exception("Authentication failed");
		}
		Connection source = c.connect(fromNode);

		ConnectionInfo targetInfo = c.getConnectionInfo(to);
		if (targetInfo == null) throw new Exception("connection no longer exists");
		ConnectionInfo toNode = c.authenticate(targetInfo, shell, indefinite);
		if (toNode == null) {
			throw new Exception("Authentication failed");
		}
		Connection target = c.connect(toNode);

		// Documents are read from the unit's source database and collection through the source
		// connection.
		CollectionRef collection = CollectionRef.of(source, unit.getSourceCollection().getDatabaseName(), unit.getSourceCollection().getCollectionName());

		// When the licence is limited, each unit reads at most documentLimit documents.
		if (AppInfo.getLicense().isLimited()) {
			collection.setLimit(MaskingLimitGuard.documentLimit);
		}

		DocumentSource documentSource = new DatabaseDocumentSource(source, collection, true, true);

		// Masked documents are written to the unit's target collection in OVERWRITE_EXISTING mode.
		CollectionTarget transferBase = new CollectionTarget(
				target,
				unit.getTargetCollection().getDatabaseName(),
				unit.getTargetCollection().getCollectionName(),
				WriteMode.OVERWRITE_EXISTING
		);

		// The transfer combines the target with the unit's field mapping and settings, and writes
		// its log to the unit's log file.
		DocumentTransfer transfer = MaskedTransferFactory.create(
				transferBase,
				unit.getSettings().getMapping(),
				unit.getSettings()
		).withLogFile(logFile).build();

		return new TransferTask(documentSource, transfer);
	}
}
