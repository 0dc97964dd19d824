package t3.utils.typescript;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

/**
 * Wraps the calls to the TypeScript Engine for a single script.
 */
public class TypeScriptSession {

    /**
     * A random UUID plus ".js", so each session has its own script.
     */
    private final String scriptName;
    private final ScriptHost host;

    /**
     * Registers an empty script with the shared ScriptHost straight away; close removes it.
     */
    TypeScriptSession() throws TypeScriptException {
        scriptName = UUID.randomUUID().toString() + ".js";
        host = ScriptHost.getInstance();
        host.addFile(scriptName, "");
    }

    /**
     * Sends script as the contents of this session's file.
     */
    public void evaluate(String script) throws TypeScriptException {
        host.updateFile(scriptName, script);
    }

    public List listFiles() throws TypeScriptException {
        return host.listFiles();
    }

    public List getDiagnostics() throws TypeScriptException {
        return host.getDiagnostics(scriptName);
    }

    public List getSyntaxDiagnostics() throws TypeScriptException {
        return host.getSyntaxDiagnostics(scriptName);
    }

    /**
     * Gets the completions at the given position of the script
     *
     * @return The completion Results
     * @throws TypeScriptException on mishap
     */
    public CompletionInfo getCompletionsAt(int position) throws TypeScriptException {
        return host.getCompletionsAt(scriptName, position);
    }

    /**
     * Used by the warmup function with the keywords of the completions
     *
     * @param position      Pos
     * @param objectKeyList object keys
     * @return the resulting key mapping
     * @throws TypeScriptException on mishap
     */
    public Map applyEdits(int position, List objectKeyList) throws TypeScriptException {
        return host.applyEdits(scriptName, position, objectKeyList);
    }

    /**
     * Gets the text span that starts at the given position and spans the given number of chars
     *
     * @return Pair of position and length
     * @throws TypeScriptException on mishap
     */
    public Pair getTextSpan(int startPos, int length) throws TypeScriptException {
        return host.getTextSpan(scriptName, startPos, length);
    }

    /**
     * Interrupts any running execution and removes the script of this session
     *
     * @throws TypeScriptException on mishap
     */
    public void close() throws TypeScriptException {
        // Interrupts before removing the file. An interrupt failure is only logged, so removal
        // still happens.
        interruptExecution();
        host.removeFile(scriptName);
    }

    /**
     * Interrupts any execution running in the engine
     */
    public void interruptExecution() {
        // Does nothing when there is no host or no engine; errors are logged, never thrown.
        if (host != null && host.engine != null) {
            try {
                host.engine.interruptExecution();
            } catch (Exception e) {
                Logger.error(e, "GraalJs execution interruption exception");
            }
        }
    }
}
