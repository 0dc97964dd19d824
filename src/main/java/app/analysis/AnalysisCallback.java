/*
 * Relays an analysis job's outcome for one listener back to the SWT UI thread. Each of the three
 * callbacks first unregisters the listener from the owning service. Then, unless the display is
 * already disposed, it posts the work through asyncExec so that listener code runs on the UI
 * thread. onStatus delivers its result the same way onComplete does. onFailure also shows an error
 * dialog and flags the stats as failed before delivering them.
 */
package app.analysis;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.app.analysis.job.AnalysisObserver;
import t3.app.stats.CollectionStats;
import t3.app.ui.AnalysisListener;
import t3.utils.gui.dialogs.ErrorDialogs;

class AnalysisCallback implements AnalysisObserver {
	final AnalysisListener listener;
	final Display display;
	final Shell shell;
	final AnalysisService owner;

	AnalysisCallback(AnalysisService owner, AnalysisListener listener, Display display, Shell shell) {
		this.owner = owner;
		this.listener = listener;
		this.display = display;
		this.shell = shell;
	}

	@Override
	public void onComplete(CollectionStats statsNode) {
		owner.unregister(listener);

		// asyncExec on a disposed Display throws, so delivery is dropped once the UI has shut
		// down.
		if (display.isDisposed()) {
			return;
		}

		display.asyncExec(() -> {
			listener.onResult(statsNode);
		});
	}

	@Override
	public void onStatus(CollectionStats statsNode, String text) {
		owner.unregister(listener);

		if (display.isDisposed()) {
			return;
		}

		display.asyncExec(() -> {
			listener.onResult(statsNode);
		});
	}

	@Override
	public void onFailure(CollectionStats statsNode, String text, Throwable e) {
		owner.unregister(listener);

		if (display.isDisposed()) {
			return;
		}

		display.asyncExec(() -> {
			// Checked inside the runnable because the shell can be disposed between scheduling and
			// execution.
			if (shell.isDisposed()) {
				return;
			}

			ErrorDialogs.show(shell, "Analysis failed", text, e);

			// A null result still gets the dialog, but the listener is never called.
			if (statsNode == null) {
				Logger.error("Analysis failed: result is null");
				return;
			}

			statsNode.setFailed(true);
			listener.onResult(statsNode);
		});
	}
}
