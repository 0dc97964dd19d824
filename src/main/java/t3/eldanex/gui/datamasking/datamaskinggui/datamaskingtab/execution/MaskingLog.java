/*
 * Appends each message of a masking run to a log file as one UTF-8 line, creating the file on the
 * first write; with no file the messages are dropped. Each add opens, writes and closes the file,
 * so lines keep the order of the calls.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.execution;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMessage;

/**
 * The log of a masking run: each message is appended as a line to the run's log file (none: the
 * messages are dropped).
 */
public class MaskingLog {

    private final Path file;

    public MaskingLog(Path file) {
        this.file = file;
    }

    public void add(MaskingMessage message) {
        if (file == null) {
            return;
        }
        try {
            // The line written is the message's toString text followed by the platform line
            // separator.
            Files.writeString(file, message + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // A failed write surfaces as an unchecked exception, so callers of add need no throws
            // clause.
            throw new UncheckedIOException(e);
        }
    }
}
