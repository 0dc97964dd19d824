/*
 * Runs one GraalJS engine and context, shared by everyone through getInstance, and passes all
 * script work through a single daemon thread. The start sequence on that thread builds the
 * context, creates a fresh VirtualFileSystem, evaluates the bundled TypeScript services and
 * language service scripts, and binds the console and file functions. call and run submit work to
 * the same thread and wait up to 30 s, but first they wait for any interrupt that is still in
 * progress. Sessions need the engine started and then warmed up: warmUp uses a session only to
 * exercise the language service, and onWarmedUp sets the flag and runs the tasks queued by
 * whenWarmedUp.
 */
package t3.utils.typescript;

import java.io.IOException;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.mongo.operators.KeywordSets;

/**
 * The TypeScriptEngine is the main TypeScript handler
 * It starts up the engine and drives the api access to the TypeScript code
 */
public class TypeScriptEngine {

    /**
     * Created on the first call to getInstance and shared from then on.
     */
    private static TypeScriptEngine instance;

    /**
     * Set by the start and shutdown tasks on the engine thread and checked by checkAvailable. A
     * failed start leaves it false.
     */
    private boolean started;
    /**
     * Holds the most recent error from starting, shutting down, or waiting for either, including
     * timeouts.
     */
    private Throwable startupError;
    private Engine engine;
    /**
     * Package-private so other classes in the package can reach the context. It is replaced on
     * every start.
     */
    Context context;
    VirtualFileSystem virtualFileSystem;

    /**
     * Has one thread, so only one script task runs at a time and tasks run in the order they were
     * submitted.
     */
    private ExecutorService executor;

    /**
     * Volatile because isWarmedUp reads it without taking the lock.
     */
    private volatile boolean warmedUp;

    /**
     * The interrupt currently in progress, or null. call and run wait on it before submitting new
     * work.
     */
    private volatile Future interruptTask;

    /**
     * 30000 ms, which is 30 s. It limits both the wait for a call and the wait for a pending
     * interrupt.
     */
    private static final long CALL_TIMEOUT_MILLIS = 30000;

    /**
     * Guarded by the synchronized warm-up methods. Because it is a set, the same Runnable queued
     * twice runs once, and queued tasks run in no fixed order.
     */
    private final Set pendingTasks = new HashSet<>();

    private TypeScriptEngine() {
        this.started = false;
        ensureExecutor();
    }

    /**
     * shutdownAsync calls shutdownNow, so a later startAsync reaches this point and gets a new
     * thread instead of submitting to a dead executor.
     */
    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new NamedThread(runnable, "TypeScriptEngineThread");
                // a daemon: the engine's thread must not keep the program running after Exit
                thread.setDaemon(true);
                return thread;
            });

        }
    }

    public static TypeScriptEngine getInstance() {
        if (TypeScriptEngine.instance == null) {
            TypeScriptEngine.instance = new TypeScriptEngine();
        }
        return TypeScriptEngine.instance;
    }

    public Future startAsync() {
        return startAsync(i -> {});
    }

    public Future startAsync(StartupListener startupListener) {
        ensureExecutor();
        // Runs on the engine thread, so the context is built on the same thread that later runs
        // every call.
        return executor.submit(() -> {
            try {
                this.engine = Engine.newBuilder().build();
                // Guest code may use public host members, implement host interfaces and classes,
                // index host arrays, lists and maps, and look up any host class. The
                // foreign-object-prototype option gives host objects JavaScript prototypes.
                this.context = Context.newBuilder("js")
                        .engine(engine)
                        .allowHostAccess(HostAccess.newBuilder().allowPublicAccess(true)
                                .allowAllImplementations(true)
                                .allowAllClassImplementations(true)
                                .allowArrayAccess(true)
                                .allowListAccess(true)
                                .allowMapAccess(true)
                                .build())
                        .allowHostClassLookup(className -> true)
                        .option("js.foreign-object-prototype", "true")
                        .build();
                // A new file system on every start, so files cached before a restart are gone.
                this.virtualFileSystem = new VirtualFileSystem();
                // Must run after the file system exists, because the file functions bound here
                // capture it.
                this.loadScripts();
                this.started = true;
            } catch (Exception ex) {
                this.startupError = ex;
                Logger.error(ex, "Exception while starting up TypeScriptEngine.");
            } finally {
                // Always runs, telling the listener whether the engine started.
                startupListener.startupFinished(this.started);
            }
        });
    }

    /**
     * Throws if the start does not finish within waitingTime. A timeout does not stop the start
     * task, which keeps running on the engine thread.
     */
    public void startAndWait(Duration waitingTime) throws TypeScriptException {
        try {
            startAsync().get(waitingTime.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag and returns without throwing, so the caller cannot tell
            // from this call whether the engine started.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            this.startupError = e;
            Logger.error(e, "Exception while starting up TypeScriptEngine.");
            throw new TypeScriptException("Exception during startup.", e);
        }
    }

    /**
     * Needs only a started engine. Failures are swallowed, and this method does not set warmedUp;
     * onWarmedUp has to be called separately.
     */
    public void warmUp() {
        TypeScriptSession maestro = null;
        try {
            maestro = openSession();
        } catch (TypeScriptException tse) {
            //todo handle it
        }
        if (maestro == null) {
            return;
        }

        try {
            // Sets the session's script to a single space, so that completion at position 0
            // returns the global entries.
            maestro.evaluate(" ");
            CompletionInfo completions = maestro.getCompletionsAt(0);
            if (completions != null) {
                // Keeps only the names of entries whose kind appears in
                // KeywordSets.completionKinds and feeds them to applyEdits.
                final List keywords = completions.getEntries().stream()
                        .filter(d -> KeywordSets.completionKinds.contains(d.getKind()))
                        .map(CompletionEntry::getName)
                        .collect(Collectors.toList());

                maestro.applyEdits(0, keywords);
            }
        } catch (TypeScriptException tse) {
        }
        try {
            // A second small script; the span from 0 with length 4 covers the text "var ".
            maestro.evaluate("var _3t=0;");
            maestro.getTextSpan(0, 4);
        } catch (TypeScriptException tse) {
        }
    }

    public boolean isWarmedUp() {
        return warmedUp;
    }

    /**
     * Runs the queued tasks on the calling thread while holding the lock, then empties the queue,
     * so each queued task runs once.
     */
    public synchronized void onWarmedUp() {
        this.warmedUp = true;
        pendingTasks.forEach((t) -> ((Runnable) t).run());
        pendingTasks.clear();
    }

    /**
     * Shares the lock with onWarmedUp, so a task cannot be queued after the queue has already been
     * drained. Once warmed up, the task runs right away on the caller's thread.
     */
    public synchronized void whenWarmedUp(Runnable task) {
        if (!warmedUp) {
            pendingTasks.add(task);
        } else {
            task.run();
        }
    }

    public Future shutdownAsync() {
        return shutdownAsync(i -> {});
    }

    /**
     * Runs as a task on the engine thread, so it waits behind any work already queued. Closing
     * with true also cancels code that is still executing.
     */
    public Future shutdownAsync(StartupListener startupListener) {
        return executor.submit(() -> {
            try {
                if (context != null) {
                    context.close(true);
                }
                if (engine != null) {
                    engine.close(true);
                }
                // Called from inside the executor's own task: this task still finishes, but the
                // executor accepts no new work until ensureExecutor replaces it.
                executor.shutdownNow();
                this.started = false;
            } catch (Exception ex) {
                this.startupError = ex;
                Logger.error(ex, "Exception while shutting down TypeScriptEngine.");
            } finally {
                // Passes true when the engine is stopped, which matches the listener's meaning of
                // success.
                startupListener.startupFinished(!this.started);
            }
        });
    }

    /**
     * Same waiting and error handling as startAndWait. On interrupt it restores the flag and
     * returns without throwing.
     */
    public void shutdownAndWait(Duration waitingTime) throws TypeScriptException {
        try {
            shutdownAsync().get(waitingTime.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            this.startupError = e;
            Logger.error(e, "Exception while shutting down TypeScriptEngine.");
            throw new TypeScriptException("Exception during shutdown.", e);
        }
    }

    public Throwable getStartupError() {
        return startupError;
    }

    /**
     * Creates a new session on the started and warmed up engine
     *
     * @return a new session instance
     * @throws TypeScriptException if the engine is not available or not warmed up yet
     */
    public TypeScriptSession createSession() throws TypeScriptException {
        checkWarmedUp();
        return new TypeScriptSession();
    }

    /**
     * Creates a new session without requiring the engine to be warmed up
     * Used by the {@link #warmUp()} function
     *
     * @return a new session instance
     * @throws TypeScriptException if the engine is not available
     */
    private TypeScriptSession openSession() throws TypeScriptException {
        checkAvailable();
        return new TypeScriptSession();
    }

    /**
     * Waits for any running interrupt task to finish
     */
    private void awaitPendingInterrupt()
            throws ExecutionException, InterruptedException, TimeoutException {
        // Waits at most 30 s. A timeout or a failed interrupt reaches call and run as an
        // exception, and they wrap it in a TypeScriptException.
        if (interruptTask != null) {
            if (!interruptTask.isDone()) {
                interruptTask.get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Interrupts all execution in the context
     */
    final synchronized void interruptExecution() {
        // Only if not already interrupting
        if (interruptTask == null || interruptTask.isDone()) {
            // The interrupt runs off the engine thread, so it reaches running code, and gives it
            // 1 s to stop. Clearing interruptTask lets a later interrupt be queued.
            interruptTask = CompletableFuture.runAsync(() -> {
                try {
                    // If execution does not stop within 1 s, GraalJS throws here; that case is
                    // only logged, and the finished future still counts as done.
                    context.interrupt(java.time.Duration.of(1L, ChronoUnit.SECONDS));
                    interruptTask = null;
                    Logger.debug("GraalJs context calls interrupted");
                } catch (Exception ex) {
                    Logger.error(ex,"GraalJs context fails to interrupt");
                }
            });
        }
    }

    /**
     * Runs the function on the engine thread and waits for its result (30s at most)
     *
     * @throws TypeScriptInterruptedException when the call is interrupted
     */
    final Object call(Callable fn) throws TypeScriptException {
        try {
            // New work is not submitted while an interrupt is still stopping the context.
            awaitPendingInterrupt();
            // A timeout only ends the wait. The task stays on the single engine thread, and later
            // calls queue behind it.
            return executor.submit(fn).get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TypeScriptInterruptedException("Call to GraalJs interrupted.", e);
        } catch (Exception e) {
            throw new TypeScriptException("Failed to complete call to GraalJs.", e);
        }
    }

    /**
     * Runs the logic on the engine thread and waits for it to finish (30s at most)
     *
     * @throws TypeScriptInterruptedException when the call is interrupted
     */
    final void run(Runnable logic) throws TypeScriptException {
        try {
            awaitPendingInterrupt();
            // Same flow as call, except that the result is discarded.
            executor.submit(logic).get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TypeScriptInterruptedException("Call to GraalJs interrupted.", e);
        } catch (Exception e) {
            throw new TypeScriptException("Failed to complete call to GraalJs.", e);
        }
    }

    /**
     * Checks whether the engine is started
     *
     * @throws TypeScriptException if not
     */
    private void checkAvailable() throws TypeScriptException {
        if (!this.started) {
            throw new TypeScriptException("TypeScriptEngine is not available.");
        }
    }

    /**
     * Checks that the engine is started first, so the "not available" message wins over "not
     * warmed up".
     */
    private void checkWarmedUp() throws TypeScriptException {
        checkAvailable();
        if (!warmedUp) {
            throw new TypeScriptException("TypeScriptEngine is not warmed up yet.");
        }
    }

    /**
     * @return VirtualFileSystem instance
     */
    final VirtualFileSystem getVirtualFileSystem() {
        // Null until the first start has run.
        return this.virtualFileSystem;
    }

    private void loadScripts() {
        try {
            // Enters the context on the current thread, which is the engine thread during startup,
            // so the evaluations below can run on it.
            context.enter();
            // A missing resource makes requireNonNull throw NullPointerException. That is not an
            // IOException, so it passes through here to the catch in startAsync.
            Source source = Source
                    .newBuilder(
                            "js",
                            Objects.requireNonNull(TypeScriptEngine.class
                                    .getResource("/t3/utils/typescript/typescriptServices.js")))
                    .build();
            // The TypeScript services script is evaluated before languageService.js.
            context.eval(source);
            Value bindings = context.getBindings("js");
            //TODO replace logging to a real one
            Console console = new Console();
            // Replaces log on the global console with the Java Console, which prints each message
            // prefixed with "CONSOLE: ".
            bindings.getMember("console").putMember("log", context.asValue((Consumer<String>) console::log));
            Source repl = Source
                    .newBuilder("js",
                            Objects.requireNonNull(TypeScriptEngine.class
                                    .getResource("/t3/utils/typescript/languageService.js")))
                    .build();
            context.eval(repl);
            // The bound readFileContents looks in the file system cache, then on disk, then in
            // bundled resources, and caches what it finds.
            LibFunctions libFunctions = new LibFunctions(this.virtualFileSystem);
            // These globals are bound after both scripts have run, so the scripts can reach them
            // only when their functions are called later, not while loading.
            bindings.putMember("readFileContents", context.asValue(
                    (Function<String, Object>) libFunctions::readFileContents));
            bindings.putMember("currentWorkingDirectory", context.asValue(
                    (Supplier<Object>) libFunctions::currentWorkingDirectory));
            context.leave();
        } catch (IOException ioe) {
            // Wrapped unchecked so that startAsync's catch records it as the startup error.
            throw new RuntimeException("Could not init the languages services.", ioe);
        }
    }

}
