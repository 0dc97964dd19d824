/*
 * Stores a test id as widget data under SWTBot's key; calling setId again on the same widget
 * replaces the id.
 */
package t3.utils.testing;

import org.eclipse.swt.widgets.Widget;

/**
 * Names widgets for SWTBot UI tests.
 */
public final class SWTBotUtils {

    /** The data key under which SWTBot looks widgets up by id. */
    public static final String WIDGET_KEY = "org.eclipse.swtbot.widget.key";

    private SWTBotUtils() {
    }

    public static void setId(Widget widget, String id) {
        widget.setData(WIDGET_KEY, id);
    }
}
