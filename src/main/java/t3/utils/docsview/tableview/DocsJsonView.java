/*
 * Writes the rows as one indented, relaxed extended-JSON array in a read-only StyledText, then
 * colours it in a single left-to-right scan. show replaces the text and every style range
 * together, so it must run again whenever the rows change. The theme's JSON type decides which
 * kinds of token get a colour.
 */
package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.dialogs.preferences.widgets.colors.SyntaxColorKey;
import t3.utils.gui.dialogs.preferences.widgets.colors.ViewDataType;
import t3.utils.settings.view.ThemeProvider;

/**
 * The JSON view of a page of documents: read-only text, the documents as a JSON array, with the
 * parts of the JSON the preferences colour (keys, strings, numbers...) in colour.
 */
class DocsJsonView {

    /**
     * Relaxed extended JSON with indentation; one immutable settings object shared by every
     * instance.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

    private final StyledText text;

    DocsJsonView(DocsTableView owner) {
        text = new StyledText(owner, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setFont(JFaceResources.getTextFont());
        // Lets the table's key bindings run while the JSON text has focus.
        owner.hookShortcuts(text);
    }

    StyledText getText() {
        return text;
    }

    /** Shows these rows' documents. */
    void show(List<DocsRow> rows) {
        // Each document is serialised on its own and the results are joined, with the brackets on
        // their own lines and a comma plus newline between documents.
        String json = rows.stream().map(row -> row.getDocument().toJson(JSON)).collect(Collectors.joining(",\n", "[\n", "\n]"));
        text.setText(json);
        text.setStyleRanges(styles(json, ThemeProvider.getInstance().getJsonType()).toArray(new StyleRange[0]));
    }

    /** The coloured ranges of the JSON text: the parts whose key the types hold. */
    private List<StyleRange> styles(String json, ViewDataType types) {
        List<StyleRange> ranges = new ArrayList<>();
        int length = json.length();
        // Each pass classifies the token that starts at start and then jumps to its end. A
        // character that starts nothing known, such as a comma, colon or space, advances by one
        // with no range.
        for (int start = 0; start < length;) {
            char c = json.charAt(start);
            int end = start + 1;
            SyntaxColorKey key = null;
            if (c == '"') {
                // A backslash skips the next character, so an escaped quote does not end the
                // string. end may overshoot the text, which the min below clamps.
                while (end < length && json.charAt(end) != '"') {
                    end += json.charAt(end) == '\\' ? 2 : 1;
                }
                end = Math.min(end + 1, length);
                int next = end;
                // A string followed, after any spaces, by a colon is a key: in {"a": "b"} the
                // first string is a KEY and the second a STRING.
                while (next < length && json.charAt(next) == ' ') {
                    next++;
                }
                key = next < length && json.charAt(next) == ':' ? SyntaxColorKey.KEY : SyntaxColorKey.STRING;
            } else if (c == '-' || Character.isDigit(c)) {
                // Takes digits, points, exponents and signs, so "-1.5e+3" becomes one NUMBER
                // range. Digits inside strings never get here because strings are consumed whole.
                while (end < length && "0123456789.eE+-".indexOf(json.charAt(end)) >= 0) {
                    end++;
                }
                key = SyntaxColorKey.NUMBER;
            } else if (json.startsWith("true", start) || json.startsWith("false", start)) {
                end = start + (c == 't' ? 4 : 5);
                key = SyntaxColorKey.BOOLEAN;
            } else if (json.startsWith("null", start)) {
                end = start + 4;
                key = SyntaxColorKey.NULL;
            } else if ("{}[]".indexOf(c) >= 0) {
                key = SyntaxColorKey.BRACKET;
            }
            // Kinds not enabled in the theme get no range and keep the default text colour.
            if (key != null && types.contains(key)) {
                ranges.add(new StyleRange(start, end - start, colour(text.getDisplay(), key), null));
            }
            start = end;
        }
        return ranges;
    }

    /** The colour of a part of JSON, which the tree view also shows its values in. */
    static Color colour(Display display, SyntaxColorKey key) {
        // System colours belong to the display and must not be disposed; BRACKET and any other key
        // fall through to dark cyan.
        switch (key) {
            case KEY:
                return display.getSystemColor(SWT.COLOR_DARK_BLUE);
            case STRING:
                return display.getSystemColor(SWT.COLOR_DARK_GREEN);
            case NUMBER:
                return display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
            case BOOLEAN:
                return display.getSystemColor(SWT.COLOR_DARK_RED);
            case NULL:
                return display.getSystemColor(SWT.COLOR_DARK_GRAY);
            default:
                return display.getSystemColor(SWT.COLOR_DARK_CYAN);
        }
    }
}
