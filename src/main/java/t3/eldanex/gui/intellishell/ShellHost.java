/*
 * Keeps one shell process alive between scripts. run() starts a process only when none is alive or
 * the executable, URI or database changed. It then writes the script, followed by a print of
 * IDLE_MARKER. A reader thread per process passes each output line to the current consumer; on the
 * marker or at the end of the stream it clears busy and runs onIdle. Each start increments
 * generation, and the reader and idle() ignore anything from an earlier generation, so a replaced
 * shell cannot report into a new run.
 */
package t3.eldanex.gui.intellishell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.shell.ShellException;
import t3.utils.shell.ShellExecutable;
import t3.utils.shell.UserSpecifiedShell;
import t3.utils.shell.output.ShellOutput;
import t3.utils.swt.DisplayUtils;

/**
 * Runs IntelliShell scripts in one MongoDB shell process on the connection's URI and database, so
 * the scripts share the shell's variables and functions until it is stopped: each script is typed
 * into the shell, followed by a marker line whose echo tells that the shell is idle again. Stopping
 * ends the process; the next script starts a new one.
 */
public class ShellHost {

    /** The shell's continuation prompt, printed before the output of a statement spread over lines. */
    private static final String CONTINUATION = "^(\\.\\.\\. )+";

    /** Printed by the shell once it has run a script. */
    private static final String IDLE_MARKER = "--eldanex-shell-idle--";

    /**
     * The live process and its input writer; interrupt sets process to null, which makes the next
     * run start a fresh shell.
     */
    private Process process;
    private Writer input;
    /**
     * The running process's arguments as text, compared with the next run's arguments to decide
     * whether the shell can be reused; arguments itself is kept for restartShell.
     */
    private String command;
    private List<String> arguments;
    /** The running shell, for its interrupt; null while none runs. */
    volatile RunningShell shell;
    /** The raw output tab told of the shell's starts, ends and interrupts; may be null. */
    private volatile OutputViewListener listener;
    /** What the running shell has printed. */
    private final ShellOutput lastOutput = new ShellOutput();
    private volatile boolean restarting;
    private volatile boolean stopRequested;
    private volatile boolean interrupted;
    private boolean pinNewResults;
    /**
     * Set per run before busy is raised; the reader calls whichever consumer is set when a line
     * arrives.
     */
    private volatile Consumer<String> output;
    private volatile Runnable onIdle;
    /**
     * True from the script's write until idle() runs for the marker or the shell's end.
     */
    private volatile boolean busy;
    /** Counts the shells started; the reader of an earlier one no longer reports. */
    private volatile int generation;

    /**
     * Types the script into the shell, started first when none runs for this executable, URI and
     * database, and returns at once; the output goes line by line to the consumer, on the reading
     * thread, and onIdle runs there once the script has run or the shell has ended.
     *
     * @throws ShellException when the shell executable is not usable, with the reason
     * @throws IOException when the shell cannot be started or takes no input
     */
    public synchronized void run(ShellExecutable shell, String uri, String databaseName, String script,
            Consumer<String> output, Runnable onIdle) throws ShellException, IOException {
        // A second script while one runs is refused with an unchecked exception, not queued.
        if (isBusy()) {
            throw new IllegalStateException("The shell is still running");
        }
        // The --eval sets an empty prompt; its printed value is the first line the reader skips.
        List<String> started = List.of(shell.validatePath(), "--quiet", "--norc", "--shell", "--eval", "prompt=''",
                withDatabase(uri, databaseName));
        if (process == null || !process.isAlive() || !started.toString().equals(command)) {
            // Ends any old process first; nothing is busy at this point, so no interrupt notice is
            // sent.
            interrupt();
            start(started);
        }
        // The callbacks are stored before busy is set and the script is written, so the reader
        // finds them when the first line arrives.
        this.output = output;
        this.onIdle = onIdle;
        busy = true;
        try {
            // The marker print goes on its own line after the script, so its echo comes after all
            // of the script's output.
            input.write(script + "\nprint('" + IDLE_MARKER + "')\n");
            input.flush();
        } catch (IOException e) {
            // Lowering busy again means the next run is tried instead of refused.
            busy = false;
            throw e;
        }
    }

    private void start(List<String> arguments) throws IOException {
        // Error output is merged into the same stream, so the reader sees errors in order with
        // normal output.
        Process shell = new ProcessBuilder(arguments).redirectErrorStream(true).start();
        process = shell;
        this.shell = new RunningShell();
        this.arguments = arguments;
        command = arguments.toString();
        stopRequested = false;
        // Output of the previous shell is dropped, so getLastOutput covers only this process.
        lastOutput.clear();
        notifyListener(OutputViewListener::onShellStarting);
        input = new OutputStreamWriter(shell.getOutputStream(), StandardCharsets.UTF_8);
        // The reader captures this generation; a later start makes it stop at its next line.
        int started = ++generation;
        new NamedThread(() -> read(shell, started), "IntelliShell output").start();
    }

    /** Hands on what the shell of that generation prints until it ends. */
    private void read(Process shell, int started) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(shell.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            // the first line is the value of the prompt setting, the line after a marker the value
            // of its print
            boolean skipEmpty = true;
            // The loop ends at the end of the stream or once a newer shell has started; a line
            // read by a stale reader is dropped.
            while ((line = reader.readLine()) != null && started == generation) {
                if (line.equals(IDLE_MARKER)) {
                    idle(started);
                    // Blank lines right after the start or after a marker are dropped until real
                    // output appears; blank lines after that are kept.
                    skipEmpty = true;
                } else if (!skipEmpty || !line.isEmpty()) {
                    // Leading continuation prompts are stripped: "... ... x" becomes "x".
                    lastOutput.append(line.replaceFirst(CONTINUATION, ""));
                    output.accept(line.replaceFirst(CONTINUATION, ""));
                    skipEmpty = false;
                }
            }
        } catch (IOException e) {
            Logger.debug(e, "Shell output closed");
        } finally {
            // If the process ends mid-script, this still clears busy and runs onIdle, and only the
            // current shell's end is reported as terminated.
            idle(started);
            if (started == generation) {
                notifyListener(OutputViewListener::onShellTerminated);
            }
        }
    }

    private synchronized void idle(int started) {
        // Checking busy makes onIdle run once per script even though both the marker and the
        // stream's end call here; a stale generation is ignored.
        if (busy && started == generation) {
            busy = false;
            onIdle.run();
        }
    }

    /** Whether a script is running. */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Stops the shell, and with it the running script.
     *
     * @return false when no script was running
     */
    public synchronized boolean interrupt() {
        // The result is whether a script was running; busy is not cleared here but by a later idle
        // call.
        boolean running = busy;
        if (process != null) {
            stopRequested = true;
            process.destroy();
            process = null;
            shell = null;
            if (running) {
                notifyListener(OutputViewListener::onShellInterrupted);
            }
        }
        return running;
    }

    /**
     * The connection's URI with the database as its path, so the shell's db is that database.
     */
    static String withDatabase(String uri, String databaseName) {
        // A null or empty name returns the URI unchanged.
        if (StringUtils.isEmpty(databaseName)) {
            return uri;
        }
        int hosts = uri.indexOf("://") + 3;
        int end = StringUtils.indexOfAny(uri.substring(hosts), '/', '?');
        end = end < 0 ? uri.length() : hosts + end;
        int options = uri.indexOf('?', end);
        return uri.substring(0, end) + "/" + databaseName + (options < 0 ? "" : uri.substring(options));
    }

    /** Sets the raw output tab told of the shell's starts, ends and interrupts. */
    void setListener(OutputViewListener listener) {
        this.listener = listener;
    }

    private void notifyListener(Consumer<OutputViewListener> event) {
        // The volatile field is read once, so the check and the posted call use the same listener;
        // events reach it asynchronously on its display thread.
        OutputViewListener target = listener;
        if (target != null) {
            DisplayUtils.asyncExec(target.getOutputView(), () -> event.accept(target));
        }
    }

    /**
     * Ends the shell and starts it again with the same executable, URI and database; the
     * variables of the old one are gone. Does nothing before the first run.
     */
    public synchronized void restartShell() {
        // arguments is set only by start, so before the first run there is nothing to restart.
        if (arguments == null) {
            return;
        }
        restarting = true;
        try {
            interrupt();
            // Running the current generation's idle now delivers the old script's onIdle; after
            // start increments generation, the old reader's own idle call would be ignored.
            idle(generation);
            start(arguments);
        } catch (IOException e) {
            Logger.error(e, "The shell cannot be restarted");
        } finally {
            restarting = false;
        }
    }

    /** Whether the shell can be switched to the legacy mongo shell: not for a custom executable. */
    public boolean canSwitchToLegacyShell() {
        // Reads the preferences, so the answer follows the configured executable, not the running
        // shell.
        return !(ShellExecutable.fromPreferences() instanceof UserSpecifiedShell);
    }

    /** Whether new result tabs are pinned by default. */
    public boolean isPinNewResults() {
        return pinNewResults;
    }

    /** Sets whether new result tabs are pinned by default. */
    public void setPinNewResults(boolean pinNewResults) {
        this.pinNewResults = pinNewResults;
    }

    /** What the running shell has printed so far. */
    public ShellOutput getLastOutput() {
        return lastOutput;
    }

    /** Whether the notice on replica sets reached through SSH is turned off: never here. */
    public boolean isSshWarningSuppressed() {
        return false;
    }

    /** Whether the shell is being restarted. */
    public boolean isRestarting() {
        return restarting;
    }

    /** Whether the shell was ended on request (Stop, Escape, restart). */
    public boolean isStopRequested() {
        return stopRequested;
    }

    /** Notes that an interrupt of the running script was asked for. */
    public void markInterrupted() {
        // interrupted is changed only by markInterrupted and markIdle; interrupt() leaves it
        // alone.
        interrupted = true;
    }

    /** Notes that the shell has become idle. */
    public void markIdle() {
        interrupted = false;
    }

    /** Whether a script the user started is still running, not interrupted. */
    public boolean hasPendingWork() {
        return busy && !interrupted;
    }

    /** The running shell process, which the raw output tab's Escape interrupts. */
    final class RunningShell {

        /** Stops the shell and its script, as {@link ShellHost#interrupt()} does. */
        boolean interrupt() {
            // Delegates to the outer instance, whose interrupt also nulls the field that holds
            // this object.
            return ShellHost.this.interrupt();
        }
    }
}
