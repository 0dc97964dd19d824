/*
 * Wraps the list of completion entries built by ScriptHost.getCompletionsAt; the list is stored as
 * given and returned unchanged.
 */
package t3.utils.typescript;

import java.util.List;

/**
 * The completions the language service offers at a position of a script.
 */
public class CompletionInfo {

    private final List<CompletionEntry> entries;

    CompletionInfo(List<CompletionEntry> entries) {
        this.entries = entries;
    }

    public List<CompletionEntry> getEntries() {
        return entries;
    }
}
