/*
 * Collects shell output in one buffer. Each method is synchronized on the instance, so a reader
 * never sees a line without its newline while another thread appends.
 */
package t3.utils.shell.output;

/**
 * The text a MongoDB shell has printed, line by line, kept so that a view built later can show it.
 */
public class ShellOutput {

    private final StringBuilder text = new StringBuilder();

    /** Adds a printed line. */
    public synchronized void append(String line) {
        // A null line is stored as the text "null", as StringBuilder.append does.
        text.append(line).append('\n');
    }

    /** Forgets what was printed, as a new shell starts. */
    public synchronized void clear() {
        text.setLength(0);
    }

    /** The lines printed so far, each ended by a newline. */
    public synchronized String getText() {
        return text.toString();
    }
}
