package t3.eldanex.gui.intellishell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
 * Runs IntelliShell scripts through the MongoDB shell executable: each run starts the shell on the
 * connection's URI and database, feeds it the script as typed input, and hands on each line it
 * prints. One run at a time; {@link #interrupt()} stops the running one.
 */
public class ShellHost {

    /** The shell's continuation prompt, printed before the output of a statement spread over lines. */
    private static final String CONTINUATION = "^(\\.\\.\\. )+";

    private Process process;

    /**
     * Starts the shell on the script and returns at once; the output goes line by line to the
     * consumer, on the reading thread, and onIdle runs there once the shell has ended.
     *
     * @throws ShellException when the shell executable is not usable, with the reason
     * @throws IOException when the shell cannot be started
     */
    public synchronized void run(ShellExecutable shell, String uri, String databaseName, String script,
            Consumer<String> output, Runnable onIdle) throws ShellException, IOException {
        if (isBusy()) {
            throw new IllegalStateException("The shell is still running");
        }
        String executable = shell.validatePath();
        ProcessBuilder builder = new ProcessBuilder(List.of(executable, "--quiet", "--norc", "--shell", "--eval",
                "prompt=''", withDatabase(uri, databaseName))).redirectErrorStream(true);
        Process started = builder.start();
        process = started;
        try (Writer input = new java.io.OutputStreamWriter(started.getOutputStream(), StandardCharsets.UTF_8)) {
            input.write(script);
            input.write("\nexit\n");
        } catch (IOException e) {
            // a shell that ended at once (a bad URI) has closed its input: its output tells why
            Logger.debug(e, "The shell took no input");
        }
        new NamedThread(() -> {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                boolean first = true;
                while ((line = reader.readLine()) != null) {
                    // the first line is the value of the prompt setting
                    if (!first || !line.isEmpty()) {
                        output.accept(line.replaceFirst(CONTINUATION, ""));
                    }
                    first = false;
                }
            } catch (IOException e) {
                Logger.debug(e, "Shell output closed");
            } finally {
                synchronized (this) {
                    if (process == started) {
                        process = null;
                    }
                }
                onIdle.run();
            }
        }, "IntelliShell output").start();
    }

    /** Whether a script is running. */
    public synchronized boolean isBusy() {
        return process != null && process.isAlive();
    }

    /**
     * Stops the running script.
     *
     * @return false when none was running
     */
    public synchronized boolean interrupt() {
        if (!isBusy()) {
            return false;
        }
        process.destroy();
        return true;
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
