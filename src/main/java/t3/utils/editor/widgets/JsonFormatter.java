/*
 * Re-lays out JSON-like text in one pass. Outside strings, it breaks lines after opening brackets
 * and commas and before closing brackets, and indents each line by depth times the given number of
 * spaces. Text in double or single quotes is copied untouched. Other whitespace is dropped, except
 * one space kept between two word characters.
 */
package t3.utils.editor.widgets;

/**
 * Lays out JSON text one member per line, indented by nesting depth. Works on the text alone, so
 * shell notation such as {@code ObjectId("...")} is kept as written.
 */
public final class JsonFormatter {

    private JsonFormatter() {
    }

    /**
     * @param json        The JSON text
     * @param indentation Spaces per nesting level
     * @return The text laid out with line breaks; whitespace outside strings is replaced.
     */
    public static String format(String json, int indentation) {
        String indent = " ".repeat(indentation);
        StringBuilder out = new StringBuilder(json.length() * 2);
        int depth = 0;
        // Tracks whether the scan is inside a string and which quote opened it, so a single quote
        // inside a double-quoted string does not end it.
        boolean inString = false;
        char quote = 0;

        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                out.append(c);
                // The escaped character is copied unexamined, so an escaped quote does not close
                // the string; a backslash at the very end is copied alone.
                if (c == '\\' && i + 1 < json.length()) {
                    out.append(json.charAt(++i));
                } else if (c == quote) {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                case '\'':
                    inString = true;
                    quote = c;
                    out.append(c);
                    break;
                case '{':
                case '[':
                    out.append(c);
                    int next = nextNonBlank(json, i + 1);
                    // An empty object or array stays on one line.
                    if (next < json.length() && json.charAt(next) == (c == '{' ? '}' : ']')) {
                        out.append(json.charAt(next));
                        // Jumping to the closing bracket turns "{ }" into "{}" and leaves depth
                        // unchanged.
                        i = next;
                    } else {
                        depth++;
                        newLine(out, indent, depth);
                    }
                    break;
                case '}':
                case ']':
                    // Clamped so an unmatched closing bracket cannot make depth negative.
                    depth = Math.max(0, depth - 1);
                    newLine(out, indent, depth);
                    out.append(c);
                    break;
                case ',':
                    out.append(c);
                    newLine(out, indent, depth);
                    break;
                case ':':
                    out.append(": ");
                    break;
                default:
                    if (!Character.isWhitespace(c)) {
                        out.append(c);
                        break;
                    }
                    // Whitespace between two words (as in "new Date") is kept as one space.
                    int end = nextNonBlank(json, i);
                    if (out.length() > 0 && end < json.length()
                            && Character.isJavaIdentifierPart(out.charAt(out.length() - 1))
                            && Character.isJavaIdentifierPart(json.charAt(end))) {
                        out.append(' ');
                    }
                    // Set to end - 1 so the loop's increment lands on the next non-blank
                    // character; whitespace at the very end is dropped.
                    i = end - 1;
                    break;
            }
        }
        // For example, {"a":[1,2]} with indentation 2 gives a line with the opening brace, then
        // "a": [ at two spaces, then 1, and 2 each at four spaces, then ] at two spaces and the
        // closing brace at none.
        return out.toString();
    }

    private static int nextNonBlank(String text, int from) {
        int i = from;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static void newLine(StringBuilder out, String indent, int depth) {
        out.append('\n');
        for (int i = 0; i < depth; i++) {
            out.append(indent);
        }
    }
}
