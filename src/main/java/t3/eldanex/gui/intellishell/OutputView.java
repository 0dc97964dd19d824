/*
 * Shows shell output in a JFace ProjectionViewer with a line-number ruler and an empty context
 * menu that callers fill. Output goes in through appendLines, appendText or appendRaw, and all of
 * them add at the document's end. The current section, set beforehand with setSection, decides
 * whether appended text is recorded as a grey style range. Every recorded range is set again on
 * the widget after each append.
 */
package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import t3.utils.text.viewer.ViewerSettings;

/**
 * The read-only text view of the shell's output: lines are appended at the end, each cut at
 * {@link #MAX_LINE_LENGTH} characters; the text of the "welcome" section is shown in grey.
 */
public class OutputView extends ViewerSettings {

    /** Longer output lines are cut to this many characters. */
    static final int MAX_LINE_LENGTH = 64000;

    private final CompositeRuler ruler = new CompositeRuler();
    private final LineNumberRulerColumn lineNumbers = new LineNumberRulerColumn();
    private final ProjectionViewer viewer;
    private final Menu contextMenu;
    /**
     * These are the grey ranges of welcome text, kept so they can be set again after later
     * appends. Only clearContent empties the list.
     */
    private final List<StyleRange> styles = new ArrayList<>();
    /**
     * The view starts in the "output" section, so nothing is grey until setSection("welcome") is
     * called.
     */
    private String section = "output";

    public OutputView(Composite parent, int style) {
        this(parent, style, SWT.READ_ONLY);
    }

    /**
     * @param viewerStyle The text's style besides multi-line and scroll bars, e.g. SWT.READ_ONLY.
     */
    protected OutputView(Composite parent, int style, int viewerStyle) {
        super(parent, style);
        setLayout(new FillLayout());
        // The line-number column sits at index 0, the leftmost place in the ruler.
        ruler.addDecorator(0, lineNumbers);
        viewer = new ProjectionViewer(this, ruler, null, false, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | viewerStyle);
        viewer.setDocument(new Document());
        // The view is editable only when SWT.READ_ONLY is absent from viewerStyle. The public
        // constructor always passes it.
        viewer.setEditable((viewerStyle & SWT.READ_ONLY) == 0);
        StyledText text = viewer.getTextWidget();
        text.setFont(JFaceResources.getTextFont());
        contextMenu = new Menu(text);
        text.setMenu(contextMenu);
    }

    public ProjectionViewer getSourceViewer() {
        return viewer;
    }

    public Menu getContextMenu() {
        return contextMenu;
    }

    /** Shows or hides the line numbers at the left. */
    public void setLineNumbersVisible(boolean visible) {
        // The column is removed first so that showing it twice never adds it twice.
        ruler.removeDecorator(lineNumbers);
        if (visible) {
            ruler.addDecorator(0, lineNumbers);
        }
        ruler.relayout();
    }

    /** Turns folding of the text on or off. */
    public void setFoldingEnabled(boolean enabled) {
        if (enabled) {
            viewer.enableProjection();
        } else {
            viewer.disableProjection();
        }
    }

    /** Names the section the text appended next belongs to: "welcome" text is shown in grey. */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Appends lines at the end, each cut at {@link #MAX_LINE_LENGTH} characters; the first batch
     * after a start or idle begins on a line of its own.
     *
     * @return whether a line was cut
     */
    public boolean appendLines(List lines, boolean first) {
        StringBuilder text = new StringBuilder();
        String current = viewer.getDocument().get();
        // Example: if the document holds "abc" and first is true, appending ["x"] gives
        // "abc\nx\n". With first false it gives "abcx\n".
        if (first && !current.isEmpty() && !current.endsWith("\n")) {
            text.append('\n');
        }
        boolean truncated = false;
        for (Object line : lines) {
            String value = String.valueOf(line);
            // Example: a 70000-character line keeps its first 64000 characters, and the method
            // returns true.
            if (value.length() > MAX_LINE_LENGTH) {
                value = value.substring(0, MAX_LINE_LENGTH);
                truncated = true;
            }
            // Every line, the last included, ends in a newline, so ["a","b"] adds "a\nb\n".
            text.append(value).append('\n');
        }
        appendText(text.toString(), true);
        return truncated;
    }

    /**
     * Appends text at the end in the style of the current section.
     *
     * @param reveal Whether the view scrolls to the end.
     */
    public void appendText(String text, boolean reveal) {
        // The offset is taken before the append, so the grey range covers exactly the new text.
        int start = viewer.getDocument().getLength();
        appendRaw(text);
        if ("welcome".equals(section)) {
            StyleRange range = new StyleRange(start, text.length(),
                    getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY), null);
            styles.add(range);
            viewer.getTextWidget().setStyleRange(range);
        }
        if (reveal) {
            StyledText widget = viewer.getTextWidget();
            // Setting the top index to the last line scrolls the view to the end.
            widget.setTopIndex(widget.getLineCount() - 1);
        }
    }

    /** Appends text at the end as it is. */
    public void appendRaw(String text) {
        try {
            // Replacing zero characters at the document's length inserts the text at the end.
            viewer.getDocument().replace(viewer.getDocument().getLength(), 0, text);
            // All the recorded welcome ranges are set again after each append, so earlier welcome
            // text keeps its grey.
            for (StyleRange range : styles) {
                viewer.getTextWidget().setStyleRange(range);
            }
        } catch (BadLocationException e) {
            // On a failed insert the text is dropped and only logged, and the styles are not set
            // again.
            Logger.error(e, "Output not shown");
        }
    }

    /** Drops the styles of the text shown. */
    public void clearContent() {
        // Only the styles go here; the document text stays as it is.
        styles.clear();
        viewer.getTextWidget().setStyleRanges(new StyleRange[0]);
    }

    /** Replaces the text shown. */
    public void setText(String text) {
        // The recorded styles are left untouched.
        viewer.getDocument().set(text);
    }

    /** Shows the given lines in place of the text. */
    public void setLines(List lines) {
        StringBuilder text = new StringBuilder();
        for (Object line : lines) {
            // Unlike appendLines, these lines are not cut at MAX_LINE_LENGTH, and a null element
            // is written as "null".
            text.append(line).append('\n');
        }
        setText(text.toString());
    }

    /** The text shown. */
    public String getText() {
        return viewer.getDocument().get();
    }
}
