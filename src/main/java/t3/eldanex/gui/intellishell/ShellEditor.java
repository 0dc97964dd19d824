/*
 * Keeps the terminal as one document: output above, then a prompt line whose input runs from
 * inputStart to the end of the document. A verify listener refuses every user edit outside the
 * enabled input. The editor's own changes go through replace(), which raises updating so they
 * pass. New output is inserted just before the prompt line, and promptStart and inputStart are
 * shifted by its length so they keep pointing at the prompt. Enter calls runPrompt(), which hands
 * non-blank input to the runner and leaves the next prompt to a later runPrompt() call.
 */
package t3.eldanex.gui.intellishell;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;


/**
 * The terminal's text: the shell's output, then a prompt line whose input the user edits. Enter
 * runs the input (Shift+Enter inserts a new line): the prompt and input become output, and the
 * input goes to the runner. Only the input can be edited, and only while input is enabled.
 */
class ShellEditor extends OutputView {

    private final ProjectionViewer viewer;
    /**
     * Printed before each input; setPrompt affects only prompt lines shown afterwards.
     */
    private String prompt = "> ";
    /** Offset of the prompt line's start and of the input's start; -1 with no prompt shown. */
    private int promptStart = -1;
    private int inputStart = -1;
    /**
     * While false, the verify listener refuses user edits and Enter does not run the prompt, even
     * with a prompt shown.
     */
    private boolean inputEnabled = true;
    /** True while the editor itself changes the text, which the user may not. */
    private boolean updating;
    /**
     * Only "welcome" changes how appended text looks; any other value leaves it unstyled unless
     * bold.
     */
    private String style = "output";
    /**
     * Does nothing until setRunner is called, so Enter before then only turns the input into
     * output.
     */
    private Consumer<String> runner = input -> { };
    /** The view whose text the content assist reads: this editor. */
    final OutputView outputView = this;
    private final ShellHost host;

    /**
     * @param host The shell the editor's input runs in.
     */
    ShellEditor(Composite parent, int style, ShellHost host) {
        super(parent, SWT.NONE, style);
        this.host = host;
        viewer = getSourceViewer();
        setLineNumbersVisible(false);
        // Keeps up to 50 undo steps.
        viewer.setUndoManager(new TextViewerUndoManager(50));
        StyledText text = viewer.getTextWidget();
        text.addVerifyListener(e -> {
            // A user change passes only when input is enabled, a prompt is shown and the change
            // starts at or after inputStart; an edit starting in the output or in the prompt text
            // is dropped.
            if (!updating && (!inputEnabled || inputStart < 0 || e.start < inputStart)) {
                e.doit = false;
            }
        });
        viewer.appendVerifyKeyListener(e -> {
            // typing with the caret in the output types at the end of the input
            if (inputStart >= 0 && text.getCaretOffset() < inputStart && e.character != 0
                    && !Character.isISOControl(e.character)) {
                moveCaret(getInputEnd(), true);
            }
            // Plain Enter is consumed here so no newline is typed; Shift+Enter keeps its default
            // newline, and an Enter that an earlier key listener already vetoed (doit false) is
            // left alone.
            if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.SHIFT) == 0 && e.doit) {
                e.doit = false;
                // With input disabled or no prompt shown, Enter is swallowed and does nothing.
                if (inputEnabled && inputStart >= 0) {
                    runPrompt();
                }
            }
        });
    }

    ShellHost getHost() {
        return host;
    }

    ProjectionViewer getViewer() {
        return viewer;
    }

    /** Sets the runner given each input that is run. */
    void setRunner(Consumer<String> runner) {
        this.runner = runner;
    }

    void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Runs the prompt: a non-blank input becomes output and goes to the runner; otherwise (or with
     * no prompt shown) a new prompt line is shown.
     */
    void runPrompt() {
        if (inputStart >= 0) {
            String input = getInput();
            if (!input.isBlank()) {
                // the runner sees the input still at the prompt
                runner.accept(input);
            }
            // Clearing the offsets before appending the newline turns the old prompt and input
            // into plain output, which the verify listener then protects.
            promptStart = -1;
            inputStart = -1;
            append("\n");
            // After a run no new prompt is shown here; one appears when runPrompt is called again.
            // A blank input falls through to a fresh prompt line at once.
            if (!input.isBlank()) {
                return;
            }
        }
        IDocument document = viewer.getDocument();
        // Example: with 10 characters of text and prompt "> ", promptStart is 10 and inputStart
        // 12.
        promptStart = document.getLength();
        append(prompt);
        inputStart = document.getLength();
        moveCaret(inputStart, true);
    }

    int getInputStart() {
        return inputStart;
    }

    int getInputEnd() {
        // The input always reaches the end of the document, since all output is inserted before
        // promptStart.
        return inputStart < 0 ? -1 : viewer.getDocument().getLength();
    }

    /** Offset of the prompt line's start; the end of the text with no prompt shown. */
    int getLineStart() {
        return promptStart >= 0 ? promptStart : viewer.getDocument().getLength();
    }

    /** The input; empty with no prompt shown. */
    String getInput() {
        return inputStart < 0 ? "" : viewer.getDocument().get().substring(inputStart);
    }

    /** Replaces the input, showing a prompt first when none is shown. */
    void setInput(String input) {
        if (inputStart < 0) {
            // With no prompt, runPrompt goes straight to showing a new prompt, so nothing is run.
            runPrompt();
        }
        replace(inputStart, getInputEnd() - inputStart, input);
    }

    /** Removes the prompt line and its input. */
    void resetInput() {
        if (promptStart >= 0) {
            // Deletes from the prompt line's start to the end, which is the whole prompt and its
            // input.
            replace(promptStart, viewer.getDocument().getLength() - promptStart, "");
            promptStart = -1;
            inputStart = -1;
        }
    }

    void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    void setEditable(boolean editable) {
        viewer.setEditable(editable);
    }

    /** Names the style of the text appended next: "welcome" text is grey. */
    void setStyle(String style) {
        this.style = style;
    }

    /**
     * Adds lines to the output, before the prompt; each is cut at {@link OutputView#MAX_LINE_LENGTH}
     * characters.
     *
     * @return whether a line was cut
     */
    @Override
    public boolean appendLines(List lines, boolean styled) {
        StringBuilder text = new StringBuilder();
        boolean truncated = false;
        for (Object line : lines) {
            String value = String.valueOf(line);
            // Over-long lines are cut, not wrapped, and the rest of the line is dropped;
            // String.valueOf turns a null element into the text "null".
            if (value.length() > OutputView.MAX_LINE_LENGTH) {
                value = value.substring(0, OutputView.MAX_LINE_LENGTH);
                truncated = true;
            }
            text.append(value).append('\n');
        }
        // All lines go in one insert, each ending in a newline, so an empty list inserts nothing.
        appendStyled(text.toString(), styled);
        return truncated;
    }

    /** Adds text to the output, before the prompt. */
    void appendText(String text) {
        int at = promptStart >= 0 ? promptStart : viewer.getDocument().getLength();
        // Without a prompt, the text goes at the end of the document.
        replace(at, 0, text);
        if (promptStart >= 0) {
            // Both offsets move by the inserted length: with the prompt at 40 and the input at 42,
            // inserting 5 characters gives 45 and 47.
            promptStart += text.length();
            inputStart += text.length();
        }
        // Scrolls towards the last line so new output is in view.
        viewer.getTextWidget().setTopIndex(viewer.getTextWidget().getLineCount() - 1);
    }

    /**
     * Adds text to the output in the current style.
     *
     * @param bold Whether the text is also bold.
     */
    void appendStyled(String text, boolean bold) {
        // The insert position is taken before appendText, which moves promptStart past the new
        // text.
        int at = promptStart >= 0 ? promptStart : viewer.getDocument().getLength();
        appendText(text);
        if ("welcome".equals(style) || bold) {
            // A bold-only range has a null foreground, which keeps the default colour; welcome
            // text gets dark grey and may also be bold.
            StyleRange range = new StyleRange(at, text.length(),
                    "welcome".equals(style) ? getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY) : null, null,
                    bold ? SWT.BOLD : SWT.NORMAL);
            viewer.getTextWidget().setStyleRange(range);
        }
    }

    /** Empties the output, keeping the prompt and its input. */
    void clearOutput() {
        // Removes everything before the prompt line, or all the text when no prompt is shown.
        int end = promptStart >= 0 ? promptStart : viewer.getDocument().getLength();
        replace(0, end, "");
        if (promptStart >= 0) {
            // The offsets drop by the removed length: a prompt at 40 and input at 42 become 0 and
            // 2.
            promptStart -= end;
            inputStart -= end;
        }
    }

    /** Colours the text from start to end. */
    void applyColor(Color color, int start, int end) {
        // An empty or reversed range, or a negative start, is ignored.
        if (start >= 0 && end > start) {
            viewer.getTextWidget().setStyleRange(new StyleRange(start, end - start, color, null));
        }
    }

    /**
     * Moves the caret to the offset and, when reveal, scrolls it into view.
     */
    void moveCaret(int offset, boolean reveal) {
        StyledText text = viewer.getTextWidget();
        // Clamps into 0 through the character count, so the -1 that getInputEnd gives with no
        // prompt puts the caret at 0.
        text.setCaretOffset(Math.max(0, Math.min(offset, text.getCharCount())));
        if (reveal) {
            text.showSelection();
        }
    }

    /** The caret's offset in the input. */
    int getCaretOffset() {
        // With no prompt, the offset is counted from the start of the text.
        return viewer.getTextWidget().getCaretOffset() - Math.max(inputStart, 0);
    }

    /** The caret's offset in the text. */
    int getCaretEnd() {
        return viewer.getTextWidget().getCaretOffset();
    }

    /** Whether a prompt takes input. */
    boolean isEditorActive() {
        return inputStart >= 0 && inputEnabled;
    }

    boolean isCursorAtStart() {
        // False with no prompt shown, because inputStart is then -1 and the caret offset is never
        // negative; the same holds for isCursorAtEnd.
        return getCaretEnd() == inputStart;
    }

    boolean isCursorAtEnd() {
        return getCaretEnd() == getInputEnd();
    }

    boolean hasSelection() {
        return viewer.getTextWidget().getSelectionCount() > 0;
    }

    boolean isSelectionAtInput() {
        // Only the selection's start is checked, so a selection that begins in the input counts.
        return inputStart >= 0 && viewer.getTextWidget().getSelection().x >= inputStart;
    }

    private void append(String text) {
        replace(viewer.getDocument().getLength(), 0, text);
    }

    private void replace(int offset, int length, String text) {
        // Raising updating lets the verify listener pass this change; finally lowers it again even
        // when the replace fails.
        updating = true;
        try {
            viewer.getDocument().replace(offset, length, text);
        } catch (BadLocationException e) {
            // An invalid offset leaves the text as it was and is only logged.
            Logger.error(e, "Shell text not changed");
        } finally {
            updating = false;
        }
    }
}
