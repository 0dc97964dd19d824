/*
 * Bundles parsed Markdown lines into one value, one ParsedBlock per line.
 */
package t3.eldanex.gui.chatGPT.response.markdown.model;

import java.util.List;

import t3.eldanex.gui.chatGPT.response.parser.MarkdownParser;

/**
 * A run of an answer's Markdown lines, parsed into one block per line.
 */
public record MarkdownBlock(List<ParsedBlock> blocks) {

    /**
     * Each call parses with a new MarkdownParser, so no parser state is shared.
     */
    public static MarkdownBlock parse(String content) {
        return new MarkdownBlock(new MarkdownParser().parseText(content));
    }
}
