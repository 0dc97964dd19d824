/*
 * Callbacks through which shell lifecycle events and output lines reach the raw output tab, plus
 * access to the view that they write into.
 */
package t3.eldanex.gui.intellishell;

import java.util.List;

public interface OutputViewListener {

    void clearOutputView();

    void clearNotices();

    void onShellStarting();

    void showSshReplicaWarning();

    void onShellTerminated();

    void onShellInterrupted();

    void onShellIdle();

    void appendOutput(List lines);

    OutputView getOutputView();
}
