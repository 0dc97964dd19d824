/*
 * A JUnit extension that starts a daemon watcher thread before each test and interrupts it after
 * the test. If the watcher's five-minute sleep runs out, it prints a stack dump to the process's
 * error stream and halts the JVM with status 1. The static watch field links the two callbacks, so
 * each interrupt reaches its own test's watcher only while tests run one at a time.
 */
package eldanex.gui;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.extension.AfterTestExecutionCallback;
import org.junit.jupiter.api.extension.BeforeTestExecutionCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Registered for every test (META-INF/services): a test still running after five minutes waits
 * on something that never comes (a dialog nobody answers, a read that never ends), so its name and
 * every thread's stack are printed and the test run ends, instead of CI's own time running out.
 */
public class HangWatch implements BeforeTestExecutionCallback, AfterTestExecutionCallback {

    private static final long LIMIT_MS = 5 * 60_000;
    private static Thread watch;

    @Override
    public synchronized void beforeTestExecution(ExtensionContext context) {
        String test = context.getDisplayName() + " in " + context.getRequiredTestClass().getName();
        Thread tested = Thread.currentThread();
        watch = new Thread(() -> {
            try {
                Thread.sleep(LIMIT_MS);
            } catch (InterruptedException e) {
                // An interrupt from afterTestExecution is the normal ending: the watcher returns
                // without printing anything.
                return;
            }
            StringBuilder dump = new StringBuilder();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey() != tested) {
                    // Other threads get at most 8 frames each, which keeps the dump short. The
                    // tested thread gets up to 60.
                    append(dump, thread.getKey(), thread.getValue(), 8);
                }
            }
            // the test's own thread comes last, nearest the end of the output that CI shows
            append(dump, tested, tested.getStackTrace(), 60);
            dump.append("HANG: ").append(test).append(" has run for five minutes\n");
            // straight to the process's error stream, which the build prints as it comes
            try (PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true)) {
                err.print(dump);
            }
            // Unlike exit, halt runs no shutdown hooks, so a hook that waits on the hung thread
            // cannot keep the process alive.
            Runtime.getRuntime().halt(1);
        }, "HangWatch");
        // As a daemon, a watcher that is still sleeping never holds the JVM open after the last
        // test.
        watch.setDaemon(true);
        watch.start();
    }

    private static void append(StringBuilder dump, Thread thread, StackTraceElement[] frames, int most) {
        dump.append('"').append(thread.getName()).append("\"\n");
        // Math.min covers threads that have fewer frames than the limit.
        for (int i = 0; i < Math.min(most, frames.length); i++) {
            dump.append("    at ").append(frames[i]).append('\n');
        }
    }

    @Override
    public synchronized void afterTestExecution(ExtensionContext context) {
        // The interrupt ends the sleep early, so a test that finishes in time leaves no watcher
        // running.
        watch.interrupt();
    }
}
