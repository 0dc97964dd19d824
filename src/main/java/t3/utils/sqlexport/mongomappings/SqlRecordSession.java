/*
 * Collects the errors of one export run: the schema reports each one through Log.error, which logs
 * a warning tagged with the run's name and keeps the message. close belongs after the last record,
 * since it writes every kept message, one per line, to the map file.
 */
package t3.utils.sqlexport.mongomappings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * One run of a SQL export: its name and the log of the records it could not map whole, written to
 * the map file (when one is given) as the run closes.
 */
public class SqlRecordSession {

    private final String name;
    private final File mapFile;
    private final Log log = new Log();

    public SqlRecordSession(String name, File mapFile, Map cache) {
        this.name = name;
        this.mapFile = mapFile;
    }

    public Log getLog() {
        return log;
    }

    /** Writes the log to the map file. */
    public void close() {
        // Without a map file the errors reach only the warning log.
        if (mapFile != null) {
            try {
                Files.write(mapFile.toPath(), log.errors);
            } catch (IOException ex) {
                // A write failure is logged, not thrown, so closing never fails the export.
                Logger.error(ex, "Could not write the log of {}", name);
            }
        }
    }

    /**
     * The errors of the run.
     */
    public final class Log {

        private final List<String> errors = new ArrayList<>();

        public synchronized void error(String message) {
            Logger.warn("{}: {}", name, message);
            errors.add(message);
        }

        public synchronized List<String> getErrors() {
            // Returns a copy, so a caller can go through it while other threads still add errors.
            return new ArrayList<>(errors);
        }
    }
}
