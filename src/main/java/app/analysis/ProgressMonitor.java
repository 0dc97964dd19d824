/*
 * Background loop that reports analysis progress to a listener through the owner's notifyProgress.
 * It waits 250 ms, then reports every 500 ms until stopped.
 */
package app.analysis;

import java.util.concurrent.FutureTask;

import t3.app.analysis.job.AnalysisJob;
import t3.app.ui.AnalysisListener;

class ProgressMonitor implements Runnable {
	private final AnalysisJob analysis;
	private final FutureTask task;
	private final AnalysisListener listener;
	final AnalysisService owner;

	ProgressMonitor(AnalysisService owner, AnalysisListener listener, AnalysisJob analysis, FutureTask task) {
		this.owner = owner;
		this.analysis = analysis;
		this.task = task;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// sleep a bit before showing the progress
			Thread.sleep(250);

			// Stops on the first of: thread interrupt, job finished, future cancelled or future
			// done.
			while (!Thread.currentThread().isInterrupted()
					&& !analysis.isFinished()
					&& !task.isCancelled()
					&& !task.isDone()) {
				owner.notifyProgress(analysis, listener);
				Thread.sleep(500);
			}

		}
		catch (InterruptedException e) {
			// Sleep clears the interrupt flag, so it is restored before the thread exits.
			Thread.currentThread().interrupt();
		}
	}
}
