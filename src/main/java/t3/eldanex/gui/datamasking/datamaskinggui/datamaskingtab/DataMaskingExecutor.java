package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.core.DataMaskingRegistry;
import t3.datamasking.MaskingLimitGuard;
import t3.utils.AppPaths;
import t3.utils.NamedThread;
import t3.utils.PathUtils;
import t3.utils.TextUtils;
import t3.utils.analytics.UsageTracker;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.DatabaseConnection;
import t3.utils.connman.session.ConnectionSession;
import t3.utils.connman.session.SessionFactory;
import t3.utils.export.WriteMode;
import t3.utils.jobs.transfer.ConcurrentRunException;
import t3.utils.jobs.transfer.RunningJobRegistry;
import t3.utils.jobs.transfer.source.CollectionDocumentSource;
import t3.utils.docsource.DocumentSource;
import t3.utils.jobs.transfer.target.CollectionTarget;
import t3.utils.transfer.TransferTask;
import t3.utils.query.model.CollectionQuery;
import t3.utils.swt.DisplayUtils;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.TaskOption;

/**
 * Runs data masking units as transfer tasks.
 */
public class DataMaskingExecutor {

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
		runMasking(run, units, indefinite);
	}

	/**
	 * Starts one child task per unit under a parent task. Connections and authentication are
	 * handled on a background thread.
	 */
	public void runMasking(MaskingJob run, List<MaskingUnit> units, boolean indefinite) {

		UsageTracker.INSTANCE.logDataMaskingExecuted(units);

		// A false result from tryStart is treated as this run already being active.
		boolean alreadyRunning = RunningJobRegistry.getInstance().tryStart(run.getId());

		// In non-indefinite mode the conflict is shown in a dialog before any task is created.
		if (!indefinite && !alreadyRunning) {
			RunningJobRegistry.getInstance().showAlreadyRunning("Data Masking", "One or more units of this data masking are already running.", shellSupplier);
			return;
		}

		TaskManager taskManager = eldanex.gui.MainWindow.getInstance().getTaskManager();

		Task superTask = taskManager.newTask()
				.onSuccess((Function<String, Void>) s -> {
					DisplayUtils.runLater(() -> eldanex.gui.MainWindow.getInstance().getMainView().refreshConnection(run.getTargetConnectionId()));

					// Releases the run id only after every child has finished successfully.
					RunningJobRegistry.getInstance().finish(run.getId());

					return null;
				})
				.onFailure((Consumer<Throwable>) e -> {
					// A ConcurrentRunException leaves the registry entry in place, so it is not
					// released here.
					if (!(e instanceof ConcurrentRunException)) {
						RunningJobRegistry.getInstance().finish(run.getId());
					}
				})
				.title(String.format("Data Masking - %s", DataMaskingRegistry.getInstance().getName(run.getId())))
				.options(
						TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN
				)
				.description(
						"Data Masking "
								+ TextUtils.pluralize(units.size(), "unit")
				)
				.start();


		// In indefinite mode the conflict is reported by failing the parent task that was just
		// started.
		if (indefinite && !alreadyRunning) {
			RunningJobRegistry.getInstance().failAlreadyRunning("Data Masking", "One or more units of this data masking are already running.", superTask);
			return;
		}
		// One session per connection id, shared by all units of this run. Source and target reuse
		// a single session when their ids match.
		Map<UUID, ConnectionSession> sessions = new HashMap<>();

		// The shell is fetched on the calling thread, before the runner starts.
		Shell shell = shellSupplier.get();

		NamedThread runner = new NamedThread(() -> {
			ConnectionManager c = ConnectionManager.getInstance();

			for (MaskingUnit unit : units) {
				try {
					UUID from = run.getSourceConnectionId();
					UUID to = run.getTargetConnectionId();

					ConnectionInfo sourceInfo = (ConnectionInfo) c.getConnectionInfo(from);
					if (sourceInfo == null) throw new Exception("connection no longer exists");
					// Authentication runs again for every unit, even when a session for the id is
					// already cached.
					ConnectionInfo fromNode = ConnectionManager.getInstance().authenticate(sourceInfo, shell, indefinite);

					if (fromNode == null) {
						throw new Exception("Authentication failed");
					}

					ConnectionSession source;
					if (sessions.containsKey(from)) {
						source = sessions.get(from);
					} else {
						source = SessionFactory.open(fromNode);
					}
					sessions.put(from, source);

					ConnectionInfo targetInfo = (ConnectionInfo) c.getConnectionInfo(to);
					if (targetInfo == null) throw new Exception("connection no longer exists");
					ConnectionInfo toNode = ConnectionManager.getInstance().authenticate(targetInfo, shell, indefinite);

					if (toNode == null) {
						throw new Exception("Authentication failed");
					}

					ConnectionSession target;
					if (sessions.containsKey(to)) {
						target = sessions.get(to);
					} else {
						target = SessionFactory.open(toNode);
					}
					sessions.put(to, target);


					DatabaseConnection connection = source.getConnection();

					// Query, transfer and task setup run on the display thread.
					DisplayUtils.runOnDisplay(() -> {
						CollectionQuery collection = CollectionQuery.of(unit.getSource().getDatabase(), unit.getSource().getCollection());

						// When the limit guard is active, each unit reads at most documentLimit
						// documents.
						if(MaskingLimitGuard.isLimited()){
							collection.setLimit(MaskingLimitGuard.documentLimit);
						}

						DocumentSource documentSource = new CollectionDocumentSource(
								connection,
								collection,
								true,
								true
						);


						CollectionTarget transferBase = new CollectionTarget(
								target,
								unit.getTarget().getDatabase(),
								unit.getTarget().getCollection(),
								WriteMode.OVERWRITE_EXISTING
						);

						// For example, the second unit on collection "users" logs to
						// DM_users_unit_2.log. indexOf returns the first equal unit, so equal
						// units share a number.
						File logFile = Objects
								.requireNonNull(
										PathUtils.ensureFile(AppPaths.logPath(
												"DM_"
														+ unit.getSource().getCollection()
														+ "_unit_"
														+ (units.indexOf(unit) + 1)
														+ ".log"))
								)
								.toFile();

						DocumentTransfer transfer = MaskedTransferFactory.create(
								transferBase,
								unit.getMappingConfig().getMapping(),
								unit.getSettings()
						).withLogFile(logFile).build();

						Task t = taskManager.newTask()
								.parent(superTask)
								.title(documentSource.getDisplayString())
								.options(
										TaskOption.ADD_PROGRESS_AT_END,
										TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY
								)
								.description("Masking documents")
								.detailed(true)
								.start();

						t.setLogFile(logFile.toPath());

						TransferTask task = new TransferTask(documentSource, transfer);
						eldanex.gui.MainWindow
								.getInstance()
								.getMainView()
								.getJobQueue()
								.submit(task, t);
					});
				} catch (Exception e) {
					Logger.error(e);
					// Fails the parent task, but the loop continues with the remaining units.
					DisplayUtils.runOnDisplay(() -> superTask.fail("Failed to connect", e));
				}
			}
		}, "DataMaskingRunner::runDataMasking");

		runner.start();

		eldanex.gui.MainWindow
				.getInstance()
				.getTaskPanel()
				.show();
	}
}
