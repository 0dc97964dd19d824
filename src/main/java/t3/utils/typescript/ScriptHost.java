/*
 * Connects Java callers to the JavaScript languageService object running in the TypeScript engine.
 * Every operation is handed to the engine as a task: run for writes that return nothing, and call
 * for queries that return a value. The service itself is looked up from the engine's js bindings
 * inside those tasks. Script text is stored in the engine's virtual file system under the same
 * name the service is given. Results arrive as polyglot Values and are copied into Java objects
 * before the task returns.
 */
package t3.utils.typescript;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.graalvm.polyglot.Value;

/**
 * The Java side of the language service (languageService.js): keeps the sessions' scripts in the
 * engine's virtual file system, where the service reads them, and asks the service on the
 * engine's thread.
 */
class ScriptHost {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ScriptHost instance;

    final TypeScriptEngine engine;

    private ScriptHost(TypeScriptEngine engine) {
        this.engine = engine;
    }

    /**
     * Synchronized, so two threads calling at the same moment still create only one ScriptHost.
     */
    static synchronized ScriptHost getInstance() {
        if (instance == null) {
            instance = new ScriptHost(TypeScriptEngine.getInstance());
        }
        return instance;
    }

    void addFile(String name, String text) throws TypeScriptException {
        // The text is written before addFile is called, so the file's contents are already there
        // when the service registers the name.
        engine.run(() -> {
            engine.getVirtualFileSystem().write(name, text);
            service("addFile", name);
        });
    }

    void updateFile(String name, String text) throws TypeScriptException {
        // Same order as addFile: the new text must be in place before the service is told the file
        // changed.
        engine.run(() -> {
            engine.getVirtualFileSystem().write(name, text);
            service("updateFile", name);
        });
    }

    void removeFile(String name) throws TypeScriptException {
        engine.run(() -> {
            // The order is the reverse of addFile: the service drops the name first, and the file
            // is deleted only after that.
            service("removeFile", name);
            engine.getVirtualFileSystem().delete(name);
        });
    }

    List<String> listFiles() throws TypeScriptException {
        // The service's array is exposed as a Java List through the polyglot as(List.class) view;
        // its element type is not checked.
        return call(() -> service("listFiles").as(List.class));
    }

    /** The syntax and semantic problems of the script. */
    List<Diagnostic> getDiagnostics(String name) throws TypeScriptException {
        return call(() -> diagnostics(service("diagnostics", name)));
    }

    List<Diagnostic> getSyntaxDiagnostics(String name) throws TypeScriptException {
        // Asks only for syntax problems and converts them the same way as getDiagnostics.
        return call(() -> diagnostics(service("syntaxDiagnostics", name)));
    }

    CompletionInfo getCompletionsAt(String name, int position) throws TypeScriptException {
        return call(() -> {
            Value entries = service("completions", name, position);
            List<CompletionEntry> list = new ArrayList<>();
            // Each entry arrives as an array of three strings, passed to CompletionEntry in array
            // order.
            for (long i = 0; i < entries.getArraySize(); i++) {
                Value entry = entries.getArrayElement(i);
                list.add(new CompletionEntry(entry.getArrayElement(0).asString(), entry.getArrayElement(1).asString(),
                        entry.getArrayElement(2).asString()));
            }
            return new CompletionInfo(list);
        });
    }

    /**
     * The details of each of the named completions at the position, by name; names the service
     * has no details for are left out.
     */
    Map<String, CompletionEntryDetails> applyEdits(String name, int position, List<String> entries)
            throws TypeScriptException {
        return call(() -> {
            Map<String, CompletionEntryDetails> details = new LinkedHashMap<>();
            // Makes one service call per requested name. A name given twice ends up as a single
            // key holding its last details, and the map keeps the order of entries.
            for (String entry : entries) {
                Value d = service("details", name, position, entry);
                if (!d.isNull()) {
                    // Elements 0 to 2 are strings; elements 3 and 4 are arrays of display parts,
                    // converted by parts.
                    details.put(entry, new CompletionEntryDetails(d.getArrayElement(0).asString(),
                            d.getArrayElement(1).asString(), d.getArrayElement(2).asString(),
                            parts(d.getArrayElement(3)), parts(d.getArrayElement(4))));
                }
            }
            return details;
        });
    }

    /** The start and length of the name or dotted name in the span; null when there is none. */
    Pair<Integer, Integer> getTextSpan(String name, int start, int length) throws TypeScriptException {
        return call(() -> {
            Value span = service("textSpan", name, start, length);
            // The reply is the array [start, length], so [10, 7] becomes Pair(10, 7).
            return span.isNull() ? null
                    : new Pair<>(span.getArrayElement(0).asInt(), span.getArrayElement(1).asInt());
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T call(java.util.concurrent.Callable<T> fn) throws TypeScriptException {
        // engine.call returns Object and this cast is unchecked, so a wrong result type surfaces
        // only where the caller uses the value.
        return (T) engine.call(fn);
    }

    private Value service(String function, Object... arguments) {
        // Looks up the global languageService on every call; it is only called inside run or call
        // tasks, so it executes on the engine's side.
        return engine.context.getBindings("js").getMember("languageService").invokeMember(function, arguments);
    }

    private static List<Diagnostic> diagnostics(Value found) {
        List<Diagnostic> list = new ArrayList<>();
        for (long i = 0; i < found.getArraySize(); i++) {
            Value d = found.getArrayElement(i);
            // Each element is an object with category, message and start members;
            // DiagnosticCategory.fromText maps the category text.
            list.add(new Diagnostic(DiagnosticCategory.fromText(d.getMember("category").asString()),
                    d.getMember("message").asString(), d.getMember("start").asInt()));
        }
        return list;
    }

    private static SymbolDisplayPart[] parts(Value found) {
        // The array is sized from the reply, so an empty reply gives an empty array, never null.
        SymbolDisplayPart[] parts = new SymbolDisplayPart[(int) found.getArraySize()];
        for (int i = 0; i < parts.length; i++) {
            // Each part is a pair of strings, passed to SymbolDisplayPart in array order.
            parts[i] = new SymbolDisplayPart(found.getArrayElement(i).getArrayElement(0).asString(),
                    found.getArrayElement(i).getArrayElement(1).asString());
        }
        return parts;
    }
}
