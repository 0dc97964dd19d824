package t3.eldanex.gui.chatGPT.response.parser;

import java.util.Optional;

import t3.eldanex.gui.chatGPT.response.markdown.model.MarkdownBlock;

/**
 * Buffers markdown lines and parses them into blocks.
 *
 * <p>Lines are accumulated until a flush is requested, then
 * parsed into a {@link MarkdownBlock}.
 */
public final class BlockBuffer {

    private final StringBuilder buffer = new StringBuilder();

    /**
     * Appends a line to the buffer.
     *
     * @param line The line to append
     */
    public void appendLine(final String line) {
        // Every line gets a newline, so the buffer always ends with one until flush trims it.
        buffer.append(line).append("\n");
    }

    /**
     * Returns true if the buffer has content.
     *
     * @return true if buffer has non-empty content
     */
    public boolean hasContent() {
        // Whitespace-only content counts as empty, so a run of blank lines never yields a block.
        return !buffer.isEmpty() && !buffer.toString().trim().isEmpty();
    }

    /**
     * Flushes the buffer and returns a parsed block.
     *
     * <p>Clears the buffer after returning content.
     *
     * @return The parsed block, or empty if buffer is empty
     */
    public Optional<MarkdownBlock> flush() {
        if (!hasContent()) {
            // Also clears a whitespace-only buffer, so it does not carry over into the next block.
            buffer.setLength(0);
            return Optional.empty();
        }

        // Trimming drops leading and trailing blank lines and the final newline before parsing.
        final String content = buffer.toString().trim();
        buffer.setLength(0);

        return Optional.of(MarkdownBlock.parse(content));
    }

    /**
     * Clears the buffer without returning content.
     */
    public void clear() {
        buffer.setLength(0);
    }
}
