package t3.eldanex.gui.intellishell;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import t3.utils.connman.Connection;
import t3.utils.shell.ShellException;
import t3.utils.shell.ShellExecutable;
import t3.utils.shell.output.ShellOutput;
import t3.utils.shell.session.model.SessionModel;
import t3.utils.swt.DisplayUtils;

/**
 * Runs the commands of a shell terminal in the IntelliShell's shell (a {@link ShellHost}, shared
 * with its script) on the connection and database of the moment, and tells the terminal what the
 * shell prints and when it is idle.
 */
public class ShellController {

    private final ShellHost host;
    private final Supplier<Connection> connection;
    private final Supplier<String> databaseName;
    private final Runnable switchAction;
    private OutputViewListener view;
    private boolean started;
    private boolean shutdownRequested;

    /**
     * @param switchAction Switches between the terminal and the script editor.
     */
    public ShellController(ShellHost host, Supplier<Connection> connection, Supplier<String> databaseName,
            Runnable switchAction) {
        this.host = host;
        this.connection = connection;
        this.databaseName = databaseName;
        this.switchAction = switchAction;
    }

    /** Makes the view the one told of this shell, and has it show the shell's start. */
    void attach(OutputViewListener view) {
        this.view = view;
        shutdownRequested = false;
        started = true;
        DisplayUtils.asyncExec(view.getOutputView(), view::onShellStarting);
    }

    /** Tells the view no more: it is going away. */
    void detach(OutputViewListener view) {
        if (this.view == view) {
            shutdownRequested = true;
            this.view = null;
        }
    }

    /** Runs a command in the shell; a failure to run it is printed in the view. */
    void run(String command) {
        OutputViewListener target = view;
        Connection current = connection.get();
        String failure = null;
        if (!DestructiveCommands.confirmProceed(DestructiveCommands.findDestructiveCommands(command))) {
            // not run: the prompt comes back
            DisplayUtils.asyncExec(target.getOutputView(), target::onShellIdle);
            return;
        }
        if (current == null || host.isBusy()) {
            failure = current == null ? "The shell is not connected." : "The shell is still running.";
        } else {
            try {
                host.run(ShellExecutable.fromPreferences(), current.getConnectionInfo().getUri(), databaseName.get(),
                        command, line -> DisplayUtils.asyncExec(target.getOutputView(),
                                () -> target.appendOutput(List.of(line))),
                        () -> DisplayUtils.asyncExec(target.getOutputView(), target::onShellIdle));
                return;
            } catch (ShellException e) {
                failure = "The shell executable cannot be run due to the following reason: " + e.getMessage();
            } catch (IOException e) {
                failure = "The shell cannot be started: " + e.getMessage();
            }
        }
        List<String> message = List.of(failure);
        DisplayUtils.asyncExec(target.getOutputView(), () -> {
            target.appendOutput(message);
            target.onShellIdle();
        });
    }

    public boolean isRunning() {
        return host.isBusy();
    }

    /** Stops the running command and its shell; false when none was running. */
    public boolean interrupt() {
        return host.isBusy() && host.interrupt();
    }

    public void restartShell() {
        host.restartShell();
    }

    public void switchTerminalScript() {
        switchAction.run();
    }

    /** The prompt: the database's name followed by "> ". */
    public String getPrompt() {
        return (databaseName.get() != null ? databaseName.get() : "") + "> ";
    }

    /** What the shell has printed since it started. */
    public ShellOutput getOutput() {
        return host.getLastOutput();
    }

    /** Whether the shell has been shown in a terminal. */
    public boolean isShellStarted() {
        return started;
    }

    /** Whether the terminal has been let go. */
    public boolean isShutdownRequested() {
        return shutdownRequested;
    }

    public boolean isReplicaSshWarningSuppressed() {
        return host.isSshWarningSuppressed();
    }

    public SessionModel getSessionModel() {
        Connection current = connection.get();
        return new SessionModel(current != null ? current.getConnectionInfo().getDisplayName() : "", databaseName.get());
    }

    /** The completions of the terminal's content assist, from this shell. */
    ShellCompletions createCompletions() {
        Connection current = connection.get();
        return new ShellCompletions(host, current != null ? current.getServerVersion() : null);
    }

    private final SharingState sharingState = new SharingState();

    /** The saved script the shell's script was saved as. */
    SharingState getSharingState() {
        return sharingState;
    }

    /**
     * The saved script a shell's script was saved as last, or null.
     */
    static final class SharingState {

        private SharedShellItem item;

        SharedShellItem getItem() {
            return item;
        }

        void setItem(SharedShellItem item) {
            this.item = item;
        }
    }
}
