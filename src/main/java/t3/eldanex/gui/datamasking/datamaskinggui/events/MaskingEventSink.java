/*
 * A single callback method receives each masking editor event together with an untyped payload.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.events;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

/**
 * Told of the events of a masking editor, e.g. that the preview's sample changed.
 */
public interface MaskingEventSink {

    void fire(MaskingEvent event, Object data);
}
