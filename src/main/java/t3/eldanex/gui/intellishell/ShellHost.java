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

    private Process process;
    private Writer input;
    private String command;
    private volatile Consumer<String> output;
    private volatile Runnable onIdle;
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
        if (isBusy()) {
            throw new IllegalStateException("The shell is still running");
        }
        List<String> started = List.of(shell.validatePath(), "--quiet", "--norc", "--shell", "--eval", "prompt=''",
                withDatabase(uri, databaseName));
        if (process == null || !process.isAlive() || !started.toString().equals(command)) {
            interrupt();
            start(started);
        }
        this.output = output;
        this.onIdle = onIdle;
        busy = true;
        try {
            input.write(script + "\nprint('" + IDLE_MARKER + "')\n");
            input.flush();
        } catch (IOException e) {
            busy = false;
            throw e;
        }
    }

    private void start(List<String> arguments) throws IOException {
        Process shell = new ProcessBuilder(arguments).redirectErrorStream(true).start();
        process = shell;
        command = arguments.toString();
        input = new OutputStreamWriter(shell.getOutputStream(), StandardCharsets.UTF_8);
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
            while ((line = reader.readLine()) != null && started == generation) {
                if (line.equals(IDLE_MARKER)) {
                    idle(started);
                    skipEmpty = true;
                } else if (!skipEmpty || !line.isEmpty()) {
                    output.accept(line.replaceFirst(CONTINUATION, ""));
                    skipEmpty = false;
                }
            }
        } catch (IOException e) {
            Logger.debug(e, "Shell output closed");
        } finally {
            idle(started);
        }
    }

    private synchronized void idle(int started) {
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
        boolean running = busy;
        if (process != null) {
            process.destroy();
            process = null;
        }
        return running;
    }

    /**
     * The connection's URI with the database as its path, so the shell's db is that database.
     */
    static String withDatabase(String uri, String databaseName) {
        if (StringUtils.isEmpty(databaseName)) {
            return uri;
        }
        int hosts = uri.indexOf("://") + 3;
        int end = StringUtils.indexOfAny(uri.substring(hosts), '/', '?');
        end = end < 0 ? uri.length() : hosts + end;
        int options = uri.indexOf('?', end);
        return uri.substring(0, end) + "/" + databaseName + (options < 0 ? "" : uri.substring(options));
    }
}
