/*
 * Exercises the TypeScript engine and its sessions in GraalJS, along with the in-memory file
 * system. Each engine test takes the engine from getInstance, starts it with a timeout and shuts
 * it down in finally, so the next test starts it again. A session is closed before its engine
 * stops. The tests cover syntax diagnostics and completions, interrupting a script that never
 * ends, and a written file surviving garbage collection.
 */
package t3.utils.typescript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The TypeScript language service in GraalJS, as IntelliShell's editor uses it: a session on a
 * script reports a syntax error, and completes the methods of a collection's cursor from the shell's
 * declarations.
 */
class TypeScriptSessionTest {

    @Test
    void aSessionReportsASyntaxErrorAndCompletesACursor() throws Exception {
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.startAndWait(Duration.ofSeconds(60));
        engine.onWarmedUp();
        TypeScriptSession session = engine.createSession();
        try {
            // The object literal lacks its closing brace, so the parser reports a single error
            // where the ')' appears.
            session.evaluate("db.items.find({ name: 'pen' )");
            List<Diagnostic> problems = session.getSyntaxDiagnostics();
            assertEquals(1, problems.size());
            assertEquals(DiagnosticCategory.ERROR, problems.get(0).getCategory());
            assertEquals("',' expected.", problems.get(0).getMessage());

            // Completions are requested at the script's length, just after the final dot, where
            // the members of the value returned by find are offered.
            String script = "db.items.find({}).";
            session.evaluate(script);
            List<String> names = session.getCompletionsAt(script.length()).getEntries().stream()
                    .map(CompletionEntry::getName).collect(Collectors.toList());
            assertTrue(names.containsAll(List.of("limit", "sort", "toArray")), names.toString());
        } finally {
            session.close();
            engine.shutdownAndWait(Duration.ofSeconds(10));
        }
    }

    @Test
    void anInterruptStopsTheScriptRunningOnTheEngine() throws Exception {
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.startAndWait(Duration.ofSeconds(60));
        try {
            // Runs the endless loop on a pool thread. runAsync takes a Runnable, so a
            // TypeScriptException is wrapped in a CompletionException to fail the future instead.
            CompletableFuture<Void> looping = CompletableFuture.runAsync(() -> {
                try {
                    engine.run(() -> engine.context.eval("js", "while (true) {}"));
                } catch (TypeScriptException e) {
                    throw new CompletionException(e);
                }
            });
            long end = System.currentTimeMillis() + 10_000;
            // The interrupt is repeated every 100 ms for up to 10 seconds, because the loop may
            // not have started yet when the first call is made.
            while (!looping.isDone() && System.currentTimeMillis() < end) {
                engine.interruptExecution();
                Thread.sleep(100);
            }
            // A failure of the interrupted script surfaces from get as ExecutionException; a
            // future still running would throw TimeoutException and fail the assertion.
            assertThrows(ExecutionException.class, () -> looping.get(1, TimeUnit.SECONDS));
        } finally {
            engine.shutdownAndWait(Duration.ofSeconds(10));
        }
    }

    @Test
    void aFileWrittenUnderAFreshNameOutlivesACollection() throws Exception {
        VirtualFileSystem files = new VirtualFileSystem();
        // new String gives a key equal to the literal used below but not the same object, so the
        // test keeps no reference to the key that was written.
        files.write(new String("notes.js"), "let a = 1;");
        // Runs up to five collections with a short pause after each, and stops early only if the
        // entry has vanished, which the read below would then show.
        for (int i = 0; i < 5 && files.contains("notes.js"); i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertEquals("let a = 1;", files.read("notes.js"));
    }
}
