/*
 * Keeps the prompt's command history as a JSON string array in a file. Every call reads the file
 * afresh and every add writes the whole list back, so no state lives in memory. Read or write
 * failures are logged, and then an empty list stands in for the history.
 */
package t3.eldanex.gui.intellishell;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import t3.eldanex.gui.history.HistoryEntry;
import t3.utils.AppDataPaths;

/**
 * The commands run at the IntelliShell prompt, oldest first, kept in "intellishell-history.json"
 * of the program's data folder; at most {@link #MAX_ENTRIES}.
 */
final class HistoryStore {

    /**
     * Example: with 500 commands stored, adding one makes 501, and the oldest is removed to return
     * to 500.
     */
    private static final int MAX_ENTRIES = 500;
    /**
     * The TypeToken keeps the generic type List<String> for Gson, which erasure would otherwise
     * hide.
     */
    private static final Type LIST = new TypeToken<List<String>>() { }.getType();

    private HistoryStore() {
    }

    /**
     * Each call returns a new object; since all state is in the file, every instance sees the same
     * history.
     */
    static HistoryStore getInstance() {
        return new HistoryStore();
    }

    private static Path file() {
        return AppDataPaths.resolve("intellishell-history.json");
    }

    /** The stored commands, oldest first. */
    List<HistoryEntry> getEntries() {
        List<HistoryEntry> entries = new ArrayList<>();
        for (String command : read()) {
            entries.add(new HistoryEntry(command));
        }
        return entries;
    }

    /** Stores a command as the newest, dropping the oldest past the limit. */
    void add(String command) {
        List<String> commands = read();
        commands.add(command);
        while (commands.size() > MAX_ENTRIES) {
            commands.remove(0);
        }
        try {
            // The data folder is created first, in case it does not exist yet; a failed write only
            // logs, and the command is not stored.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new Gson().toJson(commands));
        } catch (IOException e) {
            Logger.warn(e, "The shell history cannot be saved");
        }
    }

    private static List<String> read() {
        try {
            if (Files.isRegularFile(file())) {
                // Gson returns null for an empty file, which gives an empty list. A file that
                // cannot be parsed is logged and read as empty, so the next add writes a history
                // holding only the new command.
                List<String> commands = new Gson().fromJson(Files.readString(file()), LIST);
                return commands != null ? commands : new ArrayList<>();
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "The shell history cannot be read");
        }
        return new ArrayList<>();
    }
}
