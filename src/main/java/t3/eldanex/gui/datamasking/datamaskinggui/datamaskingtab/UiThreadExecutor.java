/*
 * Commands read results that the task sets right after this call, relying on its wait.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Runs code on the UI thread and waits for it.
 */
public interface UiThreadExecutor {

    void runOnUiThread(Runnable task);
}
