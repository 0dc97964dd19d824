/*
 * Turns an answer string into widgets added to a parent composite, in their order in the answer.
 * render walks the lines once and splits them into ordinary Markdown runs and fenced blocks; each
 * finished run becomes one read-only StyledText. Blocks labelled chart go to ChartView and any
 * other fence gets a code-font text. Styling comes from MarkdownParser's blocks and segments,
 * whose offsets are shifted past any list prefix added here.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.chatGPT.response.markdown.model.ListType;
import t3.eldanex.gui.chatGPT.response.markdown.model.ParsedBlock;
import t3.eldanex.gui.chatGPT.response.markdown.model.TextSegment;
import t3.eldanex.gui.chatGPT.response.parser.MarkdownParser;
import t3.utils.swt.GridDataBuilder;

/**
 * Draws an AI answer into a composite: its Markdown as read-only styled text (headings bold, list
 * items with a bullet or their number, bold, italic and code spans), each fenced {@code chart}
 * block as a chart ({@link ChartView}, which shows the text when it is no chart), and other fenced
 * code in the code font.
 */
public class MarkdownRenderer {
    /**
     * A fence counts only at the very start of a line; indented fences are treated as plain text.
     */
    private static final String FENCE = "```";

    /**
     * Holds the builder that carries the parent composite all widgets are added to.
     */
    private final RendererBuilder builder;

    MarkdownRenderer(RendererBuilder builder) {
        this.builder = builder;
    }

    /** A renderer into the parent (a composite with a one-column GridLayout). */
    public static MarkdownRenderer create(Composite parent) {
        return new RendererBuilder(parent).build();
    }

    /** Adds the answer's text and charts to the parent, in order. */
    public void render(String answer) {
        StringBuilder text = new StringBuilder();
        StringBuilder fenced = null;
        String language = "";
        // The -1 limit keeps trailing empty lines. For example, Hi, then ```chart, then a data
        // line, then ```, then Bye gives the text Hi, a chart, and then the text Bye.
        for (String line : answer.split("\n", -1)) {
            if (line.startsWith(FENCE)) {
                if (fenced == null) {
                    // Pending text is flushed before a block opens, so widgets keep their order in
                    // the answer.
                    addText(text);
                    fenced = new StringBuilder();
                    // The language is whatever follows the opening fence, trimmed; text after a
                    // closing fence is ignored.
                    language = line.substring(FENCE.length()).trim();
                } else {
                    addFenced(language, fenced.toString());
                    fenced = null;
                }
            } else if (fenced != null) {
                fenced.append(fenced.length() == 0 ? "" : "\n").append(line);
            } else {
                text.append(text.length() == 0 ? "" : "\n").append(line);
            }
        }
        // A block still open at the end of the answer is drawn anyway.
        if (fenced != null) {
            addFenced(language, fenced.toString());
        }
        addText(text);
    }

    private void addFenced(String language, String content) {
        // Only an exact, lower-case chart label goes to ChartView.
        if (language.equals("chart")) {
            ChartView.render(builder.parent, content);
        } else {
            StyledText code = newText();
            code.setText(content);
            code.setFont(JFaceResources.getTextFont());
        }
    }

    /** The Markdown text as one styled text, emptying the buffer. */
    private void addText(StringBuilder markdown) {
        // Blank runs, such as the empty text between two fences, make no widget but still empty
        // the buffer.
        if (markdown.toString().isBlank()) {
            markdown.setLength(0);
            return;
        }
        StringBuilder shown = new StringBuilder();
        List<StyleRange> styles = new ArrayList<>();
        int number = 0;
        for (ParsedBlock block : new MarkdownParser().parseText(markdown.toString().strip())) {
            if (shown.length() > 0) {
                shown.append('\n');
            }
            // Consecutive numbered items count 1, 2, 3 and any other block resets the count, so
            // ordered, ordered, plain, ordered shows as 1., 2., then 1. again; the source's own
            // numbers are not used.
            number = block.listType() == ListType.ORDERED ? number + 1 : 0;
            String prefix = block.listType() == ListType.UNORDERED ? "  \u2022 "
                    : block.listType() == ListType.ORDERED ? "  " + number + ". " : "";
            // Segment offsets are relative to the block's text. For example, after "abc" a bullet
            // line gets the newline (4) and the four-character bullet prefix (8), so a segment at
            // offset 2 is styled at 10.
            int start = shown.length() + prefix.length();
            shown.append(prefix).append(block.text());
            if (block.headingLevel() != null) {
                // A heading is bolded over its whole text but not its prefix.
                styles.add(new StyleRange(start, block.text().length(), null, null, SWT.BOLD));
            }
            for (TextSegment segment : block.segments()) {
                if (segment.style() != null) {
                    StyleRange range = new StyleRange(start + segment.offset(), segment.text().length(), null, null);
                    switch (segment.style()) {
                        case BOLD -> range.fontStyle = SWT.BOLD;
                        case ITALIC -> range.fontStyle = SWT.ITALIC;
                        // Inline code changes the font instead of the font style.
                        case INLINE_CODE -> range.font = JFaceResources.getTextFont();
                    }
                    styles.add(range);
                }
            }
        }
        // The buffer is emptied so the next run starts fresh.
        markdown.setLength(0);
        StyledText text = newText();
        text.setText(shown.toString());
        styles.forEach(text::setStyleRange);
    }

    private StyledText newText() {
        StyledText text = new StyledText(builder.parent, SWT.READ_ONLY | SWT.WRAP);
        text.setLayoutData(GridDataBuilder.builder().grab(true, false).align(SWT.FILL, SWT.BEGINNING).build());
        // With no caret, the read-only text shows no cursor; selection still works.
        text.setCaret(null);
        return text;
    }
}
