/*
 * FutureTask for an analysis run whose cancel also tells the AnalysisJob to stop, so cancellation
 * reaches the job itself and not just the thread.
 */
package app.analysis;

import java.util.concurrent.FutureTask;

import org.pmw.tinylog.Logger;

import t3.app.analysis.job.AnalysisJob;

/**
 * Asynchronous analysis task that also cancels the underlying analysis job
 */
class AnalysisTask extends FutureTask {
	final AnalysisJob analysis;
	final AnalysisService owner;

	AnalysisTask(AnalysisService owner, Runnable runnable, Object result, AnalysisJob analysis) {
		super(runnable, result);
		this.owner = owner;
		this.analysis = analysis;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		Logger.debug("Cancelling schema analysis");

		// The job is cancelled first, and whether or not the future's own cancel succeeds.
		analysis.cancel();
		return super.cancel(mayInterruptIfRunning);
	}
}
