/*
 * Starts schema analyses on background threads and turns stats nodes into document queries.
 * startAnalysis wires an AnalysisJob to an AnalysisCallback and wraps it in an AnalysisTask stored
 * in the inherited tasks collection under the listener. The task runs on one thread, while a
 * ProgressMonitor on a second thread polls notifyProgress. Both query methods build a filter
 * document, normalise it and pass it to the inherited queryHandler, and they do nothing when no
 * handler is set.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.app.AnalysisDelegate;
import t3.app.ContextItem;
import t3.app.analysis.job.AnalysisJob;
import t3.app.analysis.job.AnalysisObserver;
import t3.app.analysis.job.DocumentQueries;
import t3.app.stats.BaseStats;
import t3.app.stats.CollectionStats;
import t3.app.stats.FieldStats;
import t3.app.ui.AnalysisBase;
import t3.app.ui.AnalysisListener;
import t3.utils.CollationUtils;
import t3.utils.NamedThread;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.callbacks.ResultHandler;

public class AnalysisService extends AnalysisBase {
	public AnalysisService(ConnectionRegistry connRegistry) {
		super(connRegistry);
	}

	@Override
	public void startAnalysis(AnalysisListener target, Shell shell, ContextItem contextItem, String analysisId, String name, AnalysisDelegate delegate, int sampleSize, boolean deep) {
		// A missing shell or target aborts silently: nothing is registered and no thread starts.
		if (shell == null) {
			return;
		}

		if (target == null) {
			return;
		}

		if (contextItem == null) {
			Logger.warn("Tried to start an analysis without a source");
			return;
		}

		final Display display = shell.getDisplay();
		// The display comes from the shell, so results are marshalled to that shell's UI thread.
		final AnalysisObserver callback = new AnalysisCallback(this, target, display, shell);
		final AnalysisJob task = new AnalysisJob(contextItem, analysisId, name, delegate, sampleSize, deep, callback);
		// The job is passed both as the runnable and as the cancellable analysis, so cancelling
		// the future also stops the job; the future's result is always null.
		final AnalysisTask future = new AnalysisTask(this, task, null, task);

		// The entry is stored under the tasks lock before either thread starts.
		synchronized (tasks) {
			tasks.put(target, future);
		}

		new NamedThread(future, "analysisTask").start();

		// The monitor shares the job and future, and it stops polling once either reports
		// completion or cancellation.
		final ProgressMonitor progressCallback = new ProgressMonitor(this, target, task, future);
		new NamedThread(progressCallback, "Analysis Progress Monitor").start();
	}

	@Override
	public void queryDocuments(CollectionStats statsNode, BaseStats fieldStats, Optional optBaseQuery, ResultHandler resultHandler) {
		if (queryHandler == null) {
			return;
		}

		// DocumentQueries derives the filter from the collection and field stats and the optional
		// base query.
		Document val = DocumentQueries.build(statsNode, fieldStats, optBaseQuery);

		queryHandler.accept(statsNode, CollationUtils.normalize(val), resultHandler);
	}

	@Override
	public void queryNode(CollectionStats statsNode, FieldStats fieldStats, ResultHandler resultHandler) {
		if (queryHandler == null) {
			return;
		}

		// additional query criteria: only documents that don't have this field at all
		Document existsQuery = new Document(fieldStats.getPath(), new Document("$exists", false));

		// AND with existing query
		Document query = existsQuery;
		Object existingQuery = statsNode.getQuery();
		// A non-Document or empty existing query leaves just the $exists test. For example, an
		// existing {a:1} with field path "b" becomes {$and:[{a:1},{b:{$exists:false}}]}.
		if (existingQuery instanceof Document) {
			final Document existingDocument = (Document) existingQuery;
			if (!existingDocument.isEmpty()) {
				final List expressions = new ArrayList();

				expressions.add(existingDocument);
				expressions.add(existsQuery);
				query = new Document("$and", expressions);
			}
		}

		queryHandler.accept(statsNode, CollationUtils.normalize(query), resultHandler);
	}

	final void notifyProgress(AnalysisJob analysis, AnalysisListener target) {
		// Both values are read on the monitor thread and captured, so the UI runnable reports a
		// consistent snapshot.
		final int progressPercentage = analysis.getProgressPercent();
		final long duration = analysis.getElapsedMillis();

		// Progress goes to the default display, and updates for listeners that DisplayUtils
		// reports as stale are dropped.
		Display.getDefault().asyncExec(() -> {
			if (DisplayUtils.isStale(target)) {
				return;
			}

			target.onProgress(progressPercentage, duration);
		});
	}
}
