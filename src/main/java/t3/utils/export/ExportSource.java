/*
 * Holds the path of the file an import reads, fixed at construction.
 */
package t3.utils.export;

import java.nio.file.Path;

/**
 * The file an import reads its records from.
 */
public class ExportSource {
    private final Path file;

    public ExportSource(Path file) {
        this.file = file;
    }

    public Path getFile() {
        return file;
    }
}
