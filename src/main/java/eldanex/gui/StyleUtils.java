/*
 * Builds JFace StyledStrings for labels: a bold name with an optional parenthesised annotation, or
 * text coloured through a colour-registry name. Every call returns a new StyledString, and only
 * the bold styler is shared between them.
 */
package eldanex.gui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

/**
 * Styled strings for titles and labels.
 */
public final class StyleUtils {

    private static final BoldStyler BOLD = new BoldStyler();

    private StyleUtils() {
    }

    /** The name in bold, followed by its annotation in the qualifier style when it has one. */
    public static StyledString styledName(String name, String annotation) {
        StyledString text = new StyledString(name, BOLD);
        // A null or blank annotation adds nothing, so styledName("orders", " ") is just a bold
        // "orders".
        if (StringUtils.isNotBlank(annotation)) {
            text.append(" (" + annotation + ")", StyledString.QUALIFIER_STYLER);
        }
        return text;
    }

    /**
     * @param style The name of the theme colour the text is drawn in, as the JFace colour registry
     *              knows it; null or blank for plain text.
     */
    public static StyledString styled(String text, String style) {
        // The null background name passed to createColorRegistryStyler means only the foreground
        // colour is set.
        return StringUtils.isBlank(style) ? new StyledString(text)
                : new StyledString(text, StyledString.createColorRegistryStyler(style, null));
    }
}
