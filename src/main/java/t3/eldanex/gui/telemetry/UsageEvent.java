/*
 * The only event Telemetry.record takes is INDEX_COPIED.
 */
package t3.eldanex.gui.telemetry;

/**
 * Events that {@link Telemetry} records.
 */
public enum UsageEvent {
    INDEX_COPIED
}
